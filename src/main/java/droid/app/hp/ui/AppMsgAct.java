/*
 * Fetches one page of up to 20 app messages when the screen is created and shows them in a list.
 * Tapping one opens AppMsgShowAct with it as the extra "msg". The request runs on a new thread,
 * and the handler replaces the shared list on the main thread, or shows a toast when the message
 * is not what 1.
 */
package droid.app.hp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.AppMsgListAdapter;
import droid.app.hp.bean.AppMsg;
import droid.app.hp.bean.AppMsgList;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用消息列表；点击一条打开消息内容
 */
public class AppMsgAct extends BaseActivity {
	private List<AppMsg> list = new ArrayList<AppMsg>();
	private AppMsgListAdapter adapter;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				list.clear();
				list.addAll((List<AppMsg>) msg.obj);
				adapter.notifyDataSetChanged();
			} else {
				UIHelper.ToastMessage(AppMsgAct.this, "网络连接异常");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_app_msg);
		ListView lv = (ListView) findViewById(R.id.lv_app_msg);
		// The row layout is passed to the adapter, which builds its rows from it.
		adapter = new AppMsgListAdapter(this, list, R.layout.lv_item_app_msg);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the list the adapter displays, so the position indexes it
				// directly.
				startActivity(new Intent(AppMsgAct.this, AppMsgShowAct.class).putExtra("msg", list.get(position)));
			}
		});
		loadAppMsg();
	}

	private void loadAppMsg() {
		// The query is fixed: an empty keyword, page 1, 20 per page, plus the token and area from
		// AppContext.
		final Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("keywords", "");
		paramters.put("index", "1");
		paramters.put("pageSize", "20");
		paramters.put("token", AppContext.getToken());
		paramters.put("area", AppContext.getArea());
		new Thread() {
			public void run() {
				// The message stays at what 0 unless parsing succeeds, and what 0 makes the
				// handler toast the error.
				Message msg = handler.obtainMessage();
				try {
					msg.obj = AppMsgList.parse(NetTool.doPost(UrlConfig.GET_APP_MSG_LIST, paramters)).getMsgList();
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
