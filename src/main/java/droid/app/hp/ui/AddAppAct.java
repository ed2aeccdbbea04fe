/*
 * Shows a paged list of server accounts split into a followed tab and a not-followed tab, with a
 * search box. The "title" intent extra fixes the request type and URL. loadApps runs the request
 * on a four-thread pool and the parsed list comes back through the handler. divideData sorts it
 * into the static hasAttenList and notAttenList, and users, the adapter's backing list, is
 * refilled from the list for the current tab. Page 1 rebuilds the split and later pages from
 * onLoadMore add to it, while results returned under REQUEST_CODE move one entry between the
 * lists.
 */
package droid.app.hp.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.ListViewAppAdapter;
import droid.app.hp.bean.Account;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 关注应用-->全部应用,附近应用,条码识别,关注应用
 */
public class AddAppAct extends Activity implements View.OnClickListener,XListView.IXListViewListener {

	private Button backBtn, hasAttenBtn, notAttenBtn,mSearchBtn;
	private EditText mSearchEditer;
	private ProgressDialog proDialog;
	private String title;
	private TextView titleTv;
	private XListView accountsLv;

	/**
	 * loadApps compares the title extra against these labels to choose the request type; any other
	 * title sends no "type" parameter.
	 */
	private final String TYPE_AROUND = "周边应用";
	private final String TYPE_BARCODE = "条码扫描";
	private final String TYPE_ATTENTION = "关注应用";
	private final String TYPE_ALL = "所有应用";

	/**
	 * Handler message codes; pageNo decides whether a successful reply is INIT_DATA or LOAD_MORE.
	 */
	private final int INIT_DATA = 1;
	private final int NET_ERROR = 2;
	private final int DATA_ERROR = 3;
	/**
	 * 1 means the followed tab is shown and 2 the not-followed tab; divideData, refresh and
	 * onActivityResult read it to pick the list.
	 */
	private int currentIndex = 1;
	private final int INDEX_HAS_ATTEN = 1;
	private final int INDEX_NOT_ATTEN = 2;
	private final int LOAD_MORE = 4;
	/**
	 * When set, the response is parsed with AppAccount.parse instead of Account.parseAccount.
	 */
	public static boolean isSpecialAttention = false;
	private ListViewAppAdapter accountsAdapter;
	private List<Account> users;
	/**
	 * Static so that the static changData can reach them; initListView creates them anew for each
	 * activity instance.
	 */
	public static List<Account> hasAttenList;
	public static List<Account> notAttenList;
	public static final int REQUEST_CODE	= 1;

	/**
	 * The same pool is handed to the adapter and used by loadApps, so list work and network
	 * requests share four threads.
	 */
	private ExecutorService execuSer = Executors.newFixedThreadPool(4);

	/**
	 * Starts at 1 and only onLoadMore raises it, so the first reply is INIT_DATA and each later
	 * one is LOAD_MORE.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_app_act);
		
		System.out.println("AddAppAct-------->onCreate");

		backBtn = (Button) findViewById(R.id.btn_header_back);
		titleTv = (TextView) findViewById(R.id.tv_header_title);

		title = getIntent().getStringExtra("title");
		titleTv.setText(title);

		proDialog = new ProgressDialog(this);
		proDialog.setMessage("加载数据...");

		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mSearchEditer = (EditText) findViewById(R.id.search_editer);
		hasAttenBtn = (Button) findViewById(R.id.btn_has_atten);
		notAttenBtn = (Button) findViewById(R.id.btn_not_atten);

		// The keyword extra is shown in the box only for the all-apps mode.
		if(TYPE_ALL.equals(title))mSearchEditer.setText(getIntent().getStringExtra("keyword"));
		
		// The watcher is added after the text is set, so filling the box from the intent does not
		// trigger a reload; clearing the box reloads with null keywords.
		mSearchEditer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() == 0)
					loadApps(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mSearchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		hasAttenBtn.setOnClickListener(this);
		notAttenBtn.setOnClickListener(this);
		// Starts on the followed tab, matching currentIndex = 1; the disabled button marks the
		// active tab.
		hasAttenBtn.setEnabled(false);
		notAttenBtn.setEnabled(true);
		initListView();

		// In all-apps mode the keyword comes straight from the intent; otherwise the box is still
		// empty here.
		String curSearchContent;
		if(title.equals(TYPE_ALL)){
			curSearchContent = getIntent().getStringExtra("keyword");
		}else{
			curSearchContent = mSearchEditer.getText().toString();
		}
		loadApps(curSearchContent);
	}

	@SuppressWarnings("unchecked")
	private void initListView() {
		accountsLv = (XListView) findViewById(R.id.lv_add_app);
		accountsLv.setPullRefreshEnable(false);
		accountsLv.setPullLoadEnable(true);
		accountsLv.setXListViewListener(this);

		// users is the adapter's own list, so it is changed in place and followed by
		// notifyDataSetChanged.
		users = new ArrayList<Account>();
		hasAttenList = new ArrayList<Account>();
		notAttenList = new ArrayList<Account>();

		accountsAdapter = new ListViewAppAdapter(this, users,
				R.layout.listview_item_app);
		accountsAdapter.setExecutorSer(execuSer);
		accountsLv.setAdapter(accountsAdapter);
		accountsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				// The clicked position is shifted down by one before indexing; a tap at position 3
				// opens users.get(2) and passes index 2 on.
				UIHelper.showContactDetailAct(AddAppAct.this,
						users.get(positon - 1), positon - 1,1);
			}
		});

	}

	@Override
	public void onClick(View v) {

		// One listener serves all four buttons, told apart by identity.
		if (v == backBtn) {
			UIHelper.hideInputMethodWindow(this);
			finish();
		}
		if(v == mSearchBtn){
			mSearchEditer.clearFocus();
			String curSearchContent = mSearchEditer.getText().toString();
			// An empty box shows a toast and sends no request.
			if(StringUtils.isEmpty(curSearchContent)){
				UIHelper.ToastMessage(this, "请输入搜索内容");
				return ;
			}
			loadApps(curSearchContent);
		}

		// Switching tabs only copies from the split lists and needs no network call.
		if (v == hasAttenBtn) {
			currentIndex = INDEX_HAS_ATTEN;
			hasAttenBtn.setEnabled(false);
			notAttenBtn.setEnabled(true);
			users.clear();
			users.addAll(hasAttenList);
			accountsAdapter.notifyDataSetChanged();
		}
		if (v == notAttenBtn) {
			currentIndex = INDEX_NOT_ATTEN;
			notAttenBtn.setEnabled(false);
			hasAttenBtn.setEnabled(true);
			users.clear();
			users.addAll(notAttenList);
			accountsAdapter.notifyDataSetChanged();
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onResume() {
		super.onResume();

	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Every reply, errors included, closes the progress dialog and ends the load-more
			// indicator first.
			proDialog.dismiss();
			accountsLv.stopLoadMore();
			switch (msg.what) {
			case INIT_DATA:
				List<Account> result = (List<Account>) msg.obj;
				users.clear();
				// INDEX_HAS_ATTEN makes divideData clear both lists, so the first page rebuilds
				// the split from scratch.
				List<Account> showList = divideData(result, INDEX_HAS_ATTEN);
				users.addAll(showList);
				accountsAdapter.notifyDataSetChanged();
				// Fewer than 10 items counts as the last page; a reply of 7 turns pull-to-load
				// off.
				if(result.size()<10){
					accountsLv.setPullLoadEnable(false);
				}
				break;
			case NET_ERROR:
				UIHelper.ToastMessage(AddAppAct.this, "网络连接异常");
				accountsLv.stopLoadMore();
				break;
			case DATA_ERROR:
				UIHelper.ToastMessage(AddAppAct.this, "数据异常");
				break;
			case LOAD_MORE:
				List<Account> loadMoreResult=null;  
						// Keeps the old row count so the list can scroll to the first new row;
						// with 10 rows shown, the selection becomes 10.
						int selection = users.size();
						loadMoreResult= (List<Account>) msg.obj;
						users.clear();
						// INDEX_NOT_ATTEN keeps the existing split, so this page is added to
						// earlier ones and users is refilled with the whole list for the tab.
						users.addAll(divideData(loadMoreResult,INDEX_NOT_ATTEN));
						accountsAdapter.notifyDataSetChanged();
						if(loadMoreResult.size()<10){
							accountsLv.setPullLoadEnable(false);
						}
						accountsLv.setSelection(selection);
				break;
			}

		}
	};

	private void loadApps(final String keywords) {
		// The dialog is shown here and dismissed only by the handler.
		proDialog.show();
		execuSer.submit(new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					if (title.equals(TYPE_AROUND)) {
						paramters.put("type", "map");
					}
					if (title.equals(TYPE_BARCODE)) {
						paramters.put("type", "scan");
					}
					if(title.equals(TYPE_ATTENTION)){
						paramters.put("type", "attention");
					}
					paramters.put("pageNo", String.valueOf(pageNo));
					paramters.put("account", AppContext.getUserAccount());
					// keywords may be null when the watcher triggers the reload.
					paramters.put("keyWords", keywords);
					String result = null;
					// All-apps mode uses the search URL and sends no type; the other modes use the
					// by-name URL.
					if(title.equals(TYPE_ALL)){
						result = NetTool.doPost(UrlConfig.PORTAL_ACCOUNT_SEARCH, paramters);
					}else{
						result = NetTool.doPost(UrlConfig.PORTAL_ACCOUNT_GET_BY_NAME,
								paramters);
					}
						

					Message msg = handler.obtainMessage();
					if(isSpecialAttention){
						List<AppAccount> list = AppAccount.parse(result);
						msg.obj = list;
					}else{
						List<Account> list = Account.parseAccount(result);
						msg.obj = list;
					}
					
					msg.what = pageNo == 1 ? INIT_DATA : LOAD_MORE;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DATA_ERROR);
				} catch (Exception e) {
					e.printStackTrace();;
					handler.sendEmptyMessage(NET_ERROR);
				}
			}
		});
	}

	/**
	 * Sorts accounts by isMyFriend into the two static lists, clearing them first only when option
	 * is INDEX_HAS_ATTEN. It returns one of those lists itself, chosen by currentIndex, and
	 * callers copy it into users with addAll.
	 */
	private List<Account> divideData(List<Account> list,int option) {
		if(option==INDEX_HAS_ATTEN){
			hasAttenList.clear();
			notAttenList.clear();
		}
		for (Account user : list) {
			if (user.isMyFriend()) {
				hasAttenList.add(user);
			} else {
				notAttenList.add(user);
			}
		}
		return (currentIndex == 1) ? hasAttenList : notAttenList;
	}

	/**
	 * Option 1 moves notAttenList[position] to the end of hasAttenList; any other value moves the
	 * other way. position must be valid in the source list.
	 */
	public static void changData(int option, int position) {
		if (option == 1) {
			hasAttenList.add(notAttenList.remove(position));
		} else {
			notAttenList.add(hasAttenList.remove(position));
		}

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Requests the next page with the current box text.
		pageNo++;
		String curSearchContent = mSearchEditer.getText().toString();
		loadApps(curSearchContent);
	}
	/**
	 * Refills users from the list for the current tab after the split lists change.
	 */
	private void refresh(){
		if (currentIndex == 1) {
			users.clear();
			users.addAll(hasAttenList);
			accountsAdapter.notifyDataSetChanged();
		} else {
			users.clear();
			users.addAll(notAttenList);
			accountsAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when data is present, position is set and refresh is true.
		if(requestCode == REQUEST_CODE && data != null){
			int position = data.getIntExtra("position", -1);
			boolean refresh = data.getBooleanExtra("refresh", false);
			boolean isFriend = data.getBooleanExtra("is_friend", false);
			if(position != -1 && refresh){
				// On the followed tab the entry's flag is updated and the entry is moved to
				// notAttenList, and the reverse on the other tab, whatever isFriend holds.
				if (currentIndex == 1) {
					hasAttenList.get(position).setMyFriend(isFriend);
					changData(2, position);
				} else {
					notAttenList.get(position).setMyFriend(isFriend);
					changData(1, position);
				}
				refresh();
			}
		}
	}

}
