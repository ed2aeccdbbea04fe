/*
 * Lists installed apps that are not system apps and not this one, and filters them by label.
 * loadLoaclApps collects them on a background thread and posts them to the handler. The handler
 * fills pis, the list the adapter shows, and backUpList, the full copy. Search filters pis and
 * posts the matches back, and clearing the box posts backUpList to restore the full list. Because
 * search reads pis, a second search narrows the previous result until the box is cleared.
 */
package droid.app.hp.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.adapter.LocalAppAdapter;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class AddLocalAppAct extends BaseActivity{
	private Button backBtn, mSearchBtn;
	private TextView titleTv;
	private EditText mSearchEditer;
	/**
	 * pis backs the adapter and may be filtered; backUpList holds the full result and is refilled
	 * only on INIT_DATA.
	 */
	private List<PackageInfo> pis, backUpList;
	private ListView lv;
	private LocalAppAdapter adapter;
	private final int INIT_DATA = 1;
	private final int NET_ERROR = 2;
	private final int DATA_ERROR = 3;
	private final int SEARCH_RESULT = 4;
	private final int BACK_UP=5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug_in);
		backBtn = (Button) findViewById(R.id.btn_header_back);
		titleTv = (TextView) findViewById(R.id.tv_header_title);
		lv = (ListView) findViewById(R.id.lv_plug_in);
		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mSearchEditer = (EditText) findViewById(R.id.search_editer);
		titleTv.setText("添加应用");
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UIHelper.hideInputMethodWindow(AddLocalAppAct.this);
				finish();
			}
		});
		pis = new ArrayList<PackageInfo>();
		backUpList = new ArrayList<PackageInfo>();
		adapter = new LocalAppAdapter(this, pis);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
			}
		});
		mSearchEditer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the box restores the full list through the handler.
				if (s.toString().length() == 0) {
					Message msg = handler.obtainMessage();
					msg.obj = backUpList;
					msg.what = BACK_UP;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSearchEditer.clearFocus();
				String curSearchContent = mSearchEditer.getText().toString();
				// An empty search shows a toast and filters nothing.
				if (StringUtils.isEmpty(curSearchContent)) {
					UIHelper.ToastMessage(AddLocalAppAct.this, "请输入搜索内容");
					return;
				}
				search(pis, curSearchContent);
			}
		});
		loadLoaclApps();
	}

	private void loadLoaclApps() {
		new Thread() {
			@SuppressWarnings("static-access")
			public void run() {
				// Runs off the main thread; only user-installed apps other than
				// this one are kept.
				List<PackageInfo> packageInfos = getPackageManager()
						.getInstalledPackages(0);
				// A fresh local list, separate from the field pis; the handler clears the field
				// before copying, so posting the field itself would empty it.
				List<PackageInfo> pis = new ArrayList<PackageInfo>();
				for (PackageInfo pi : packageInfos) {
					// A package is kept when its flags lack the FLAG_SYSTEM bit, so the bitwise
					// and gives 0; with the bit set the result is nonzero and the package is
					// skipped.
					if (!"droid.app.hp".equals(pi.packageName)
							&& ((pi.applicationInfo.flags & pi.applicationInfo.FLAG_SYSTEM) == 0)) {
						pis.add(pi);

					}
				}

				Message msg = handler.obtainMessage();
				msg.obj = pis;
				msg.what = INIT_DATA;
				handler.sendMessage(msg);
			}
		}.start();
	}

	Handler handler = new Handler() {

		@SuppressWarnings({ "unused", "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				System.out.println("AddLocalAppAct------>INIT_DATA");
				// Both lists are copied from the same message but stay separate, so later
				// filtering of pis leaves backUpList whole.
				pis.clear();
				pis.addAll((List<PackageInfo>) msg.obj);
				backUpList.clear();
				backUpList.addAll((List<PackageInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case DATA_ERROR:
				UIHelper.ToastMessage(AddLocalAppAct.this, "数据异常");
				break;
			case NET_ERROR:
				UIHelper.ToastMessage(AddLocalAppAct.this, "网络异常");
				break;
			case SEARCH_RESULT:
				pis.clear();
				pis.addAll((List<PackageInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			// msg.obj is backUpList itself; clearing pis first is safe because the two are
			// different lists.
			case BACK_UP:
				pis.clear();
				pis.addAll((List<PackageInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Matches a case-insensitive substring of each app label, so the keyword "map" matches "Maps".
	 * It loads every label on the calling thread, which is the click handler's thread.
	 */
	private void search(List<PackageInfo> list, String keyWord) {
		List<PackageInfo> pis = new ArrayList<PackageInfo>();
		PackageManager pm = getPackageManager();
		for (PackageInfo pi : list) {
			if (pi.applicationInfo.loadLabel(pm).toString().toLowerCase()
							.contains(keyWord.toLowerCase()))
				pis.add(pi);
		}
		// The matches go in a new list and through the handler, since the SEARCH_RESULT branch
		// clears pis before copying.
		Message msg = handler.obtainMessage();
		msg.obj = pis;
		msg.what = SEARCH_RESULT;
		handler.sendMessage(msg);
	}
}
