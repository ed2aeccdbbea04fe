/*
 * Shows the user's discussion groups as a paged pull-to-refresh list and opens a group's topics on
 * tap. Each load runs NetTool.doPost on a new thread with account, area and the current page. The
 * thread then posts the parsed TalkGroupList, or what -1 on failure, to the handler. The handler
 * changes the shared groups list and the list view on the main thread. onRefresh resets the page
 * to 1 and onLoadMore advances it before reloading.
 */
package droid.app.hp.talkgroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.talkgroup.adapter.TalkGroupAdapter;
import droid.app.hp.talkgroup.bean.TalkGroup;
import droid.app.hp.talkgroup.bean.TalkGroupList;
import droid.app.hp.ui.BaseActivity;
import droid.app.hp.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讨论组列表
 */
public class TalkGroupAct extends BaseActivity implements XListView.IXListViewListener {
	private XListView xLv;
	private List<TalkGroup> groups = new ArrayList<TalkGroup>();
	private TalkGroupAdapter adapter;
	/**
	 * The page the next load asks for, where 1 is the first page.
	 */
	private int pageNo = 1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both spinners stop before the outcome is checked, so neither keeps running after a
			// failure.
			xLv.stopRefresh();
			xLv.stopLoadMore();
			if (msg.what == -1) {
				UIHelper.ToastMessage(TalkGroupAct.this, "网络连接异常");
				return;
			}
			TalkGroupList tgl = (TalkGroupList) msg.obj;
			// A page index of 1 or lower replaces the list, as after a refresh; a later page
			// appends to it.
			if (tgl.getPageindex() <= 1)
				groups.clear();
			groups.addAll(tgl.getTalkGroupList());
			adapter.notifyDataSetChanged();
			// Load-more stays on only while pages remain: page index 2 of a page count of 3
			// enables it, and 3 of 3 disables it.
			xLv.setPullLoadEnable(tgl.getPageindex() < tgl.getPageCount());
			xLv.setRefreshTime(StringUtils.toDateString(new Date()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_talk_group);
		((TextView) findViewById(R.id.tv_header_title)).setText("讨论组");
		xLv = (XListView) findViewById(R.id.xlv_talk_group);
		adapter = new TalkGroupAdapter(this, groups);
		xLv.setAdapter(adapter);
		xLv.setPullRefreshEnable(true);
		xLv.setPullLoadEnable(false);
		xLv.setXListViewListener(this);
		xLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TalkGroup tg = (TalkGroup) parent.getItemAtPosition(position);
				// A tap on a position with no item behind it is ignored.
				if (tg == null)
					return;
				Intent intent = new Intent(TalkGroupAct.this, TopicListAct.class);
				intent.putExtra("talkGroup", tg);
				startActivity(intent);
			}
		});
		loadData();
	}

	private void loadData() {
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("account", AppContext.getUserAccount());
				params.put("area", AppContext.getArea());
				params.put("pageNo", String.valueOf(pageNo));
				// The message starts as success (what 1). An exception switches it to -1, so the
				// handler shows the network error toast and leaves the list as it was.
				Message msg = handler.obtainMessage(1);
				try {
					msg.obj = TalkGroupList.parse(NetTool.doPost(UrlConfig.GET_TALK_GROUP_LIST, params));
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		pageNo++;
		loadData();
	}
}
