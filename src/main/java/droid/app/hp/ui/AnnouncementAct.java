/*
 * Fetches one page of up to 20 announcements once, when the screen is created, and shows them in a
 * plain list. The request runs on a new thread and hands the parsed list to the handler, which
 * replaces the shared list on the main thread. Tapping an item opens AnnouncementShowAct with it
 * as the extra "public_msg".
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
import droid.app.hp.adapter.PublicMsgAdapter;
import droid.app.hp.bean.PubMsgList;
import droid.app.hp.bean.PublicMsg;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告列表；点击一条打开公告内容
 */
public class AnnouncementAct extends BaseActivity {
	private List<PublicMsg> list = new ArrayList<PublicMsg>();
	private PublicMsgAdapter adapter;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Only what 1 carries a list, and any other value means the request or parsing failed.
			if (msg.what == 1) {
				list.clear();
				list.addAll((List<PublicMsg>) msg.obj);
				adapter.notifyDataSetChanged();
			} else {
				UIHelper.ToastMessage(AnnouncementAct.this, "网络连接异常");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_announcement);
		ListView lv = (ListView) findViewById(R.id.lv_announcement);
		adapter = new PublicMsgAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped item is read from the same list the adapter shows, so the positions
				// match.
				startActivity(new Intent(AnnouncementAct.this, AnnouncementShowAct.class).putExtra("public_msg", list.get(position)));
			}
		});
		// The query is fixed: an empty keyword, the first page, 20 per page, and the session token
		// and area from AppContext.
		final Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("keywords", "");
		paramters.put("index", "1");
		paramters.put("pageSize", "20");
		paramters.put("token", AppContext.getToken());
		paramters.put("area", AppContext.getArea());
		new Thread() {
			public void run() {
				// The message keeps what 0 unless parsing succeeds, so any exception reaches the
				// handler's error branch.
				Message msg = handler.obtainMessage();
				try {
					msg.obj = PubMsgList.parse(NetTool.doPost(UrlConfig.GET_ANNOUNCEMENT_LIST, paramters)).getPublicMsgList();
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
