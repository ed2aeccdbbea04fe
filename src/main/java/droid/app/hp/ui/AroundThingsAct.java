/*
 * Shows a list of nearby articles for an event-type pushed message, described by a sub-menu passed
 * in the starting intent. onCreate wires the views and an adapter over the shared list, then
 * loadData fetches responses on a background thread and hands the outcome to handler as a message
 * code. handler runs on the main thread, dismisses the progress dialog, and either shows an error
 * toast or fills list with the articles of the first response. Tapping a row opens that article's
 * URL in a web view.
 */
package droid.app.hp.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.adapter.AroudThingsAdapter;
import droid.app.hp.bean.Article;
import droid.app.hp.bean.CustomMenu;
import droid.app.hp.bean.PicTextMsg;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.common.UIHelper;
import droid.app.hp.net.RequestNetMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 事件型推送消息－－－>周边信息界面
 * 
 */
public class AroundThingsAct extends BaseActivity {

	private Button backBtn;

	private Intent intent;
	/**
	 * Read from the Serializable "subMenu" extra; its menu type, key and URL are sent with the
	 * request, so it must be present before loadData runs.
	 */
	private CustomMenu.CustomSubMenu csMenu;
	private ListView lv;

	private TextView titleTv;

	private ProgressDialog dialog;

	/**
	 * Message codes sent from the loader thread to handler: a JSON parse failure, any other
	 * failure, and a successful result.
	 */
	private final int DATA_ERROR = 1;
	private final int NET_ERROR = 2;
	private final int INIT_MSG = 3;

	AroudThingsAdapter adapter;

	/**
	 * Backs the adapter; it is changed only inside handler on the main thread, and row clicks
	 * index into it by position.
	 */
	List<Article> list = new ArrayList<Article>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_things_act);

		intent = this.getIntent();
		csMenu = (CustomMenu.CustomSubMenu) intent.getSerializableExtra("subMenu");

		backBtn = (Button) this.findViewById(R.id.btn_header_back);
		titleTv = (TextView) this.findViewById(R.id.tv_header_title);
		lv = (ListView) this.findViewById(R.id.lv_around_things);

		titleTv.setText("周边信息");

		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AroundThingsAct.this.finish();
			}
		});

		adapter = new AroudThingsAdapter(this, list);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes list directly to get the title and URL for the web
				// view.
				UIHelper.showWebView(AroundThingsAct.this, "URL", list
						.get(position).getTitle(), list.get(position).getUrl());

			}
		});

		loadData();

	}

	private void loadData() {
		dialog.show();
		// The network call runs off the main thread, and its results reach the UI only through
		// handler.
		new Thread() {

			@Override
			public void run() {

				try {
					List<ResponseMsg> rMsgs = RequestNetMethods
							.eventMsgLocationRequest(
									intent.getStringExtra("toUser"),
									AppContext.getUserAccount(),
									intent.getStringExtra("condition"), csMenu
											.getMenuType().toString(), csMenu
											.getKey(), csMenu.getUrl());
					Message msg = handler.obtainMessage();
					msg.obj = rMsgs;
					msg.what = INIT_MSG;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSONException is reported as a data error; every other exception falls to
					// the next catch and is reported as a network error.
					handler.sendEmptyMessage(DATA_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
			}

		}.start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Dismissed before the switch so the dialog closes for every outcome, including both
			// error codes.
			dialog.dismiss();

			switch (msg.what) {

			case DATA_ERROR:
				UIHelper.ToastMessage(AroundThingsAct.this, "数据异常");
				break;

			case NET_ERROR:
				UIHelper.ToastMessage(AroundThingsAct.this, "网络连接异常");
				break;
			case INIT_MSG:

				list.clear();
				@SuppressWarnings("unchecked")
				List<ResponseMsg> rMsgs = (List<ResponseMsg>) msg.obj;
				System.out.println("Aroundthing--->RMsgs.size:"
						+ rMsgs.size());
				if (rMsgs.size() != 0) {

					// Only the first response is used; its content is cast to PicTextMsg, and each
					// of its articles becomes a row.
					PicTextMsg ptMsg = (PicTextMsg) rMsgs.get(0)
							.getContent();

					System.out.println("Aroundthing--->articles.size:"
							+ ptMsg.getArticles().size());

					list.addAll(ptMsg.getArticles());
					adapter.notifyDataSetChanged();

				}

				break;
			default:
				break;
			}
		}
	};

}
