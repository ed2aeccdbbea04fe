/*
 * Lists the topics of the discussion group passed in as the extra "talkGroup", page by page, and
 * lets the user start a new topic in a dialog. Loading and posting each run on a new thread that
 * calls NetTool.doPost and reports a message code to the handler. The handler changes the topics
 * list and the views on the main thread. A successful post closes the dialog and reloads page 1.
 * Tapping a topic opens TalkGroupTopicAct with it as the extra "topic".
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
import droid.app.hp.dialog.AddTopicDialog;
import droid.app.hp.talkgroup.adapter.TopicsAdapter;
import droid.app.hp.talkgroup.bean.TalkGroup;
import droid.app.hp.talkgroup.bean.Topic;
import droid.app.hp.talkgroup.bean.TopicList;
import droid.app.hp.ui.BaseActivity;
import droid.app.hp.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讨论组的话题列表，可发起话题；extra "talkGroup" 为所在讨论组
 */
public class TopicListAct extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * These are the message codes from the worker threads. NET_ERROR covers both a failed load and
	 * a failed post.
	 */
	private static final int NET_ERROR = -1;
	private static final int LOAD_SUCCESS = 1;
	private static final int ADD_SUCCESS = 2;
	private static final int ADD_ERROR = 3;
	private TalkGroup talkGroup;
	private XListView xLv;
	private List<Topic> topics = new ArrayList<Topic>();
	private TopicsAdapter adapter;
	/**
	 * Holds the dialog most recently shown. The ADD_SUCCESS branch dismisses it, so a post is only
	 * started from this dialog's button.
	 */
	private AddTopicDialog addTopicDialog;
	private int pageNo = 1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				xLv.stopRefresh();
				xLv.stopLoadMore();
				UIHelper.ToastMessage(TopicListAct.this, "网络连接异常");
				break;
			case LOAD_SUCCESS:
				xLv.stopRefresh();
				xLv.stopLoadMore();
				TopicList tl = (TopicList) msg.obj;
				// Page 1 replaces the topics, and later pages append to them. Load-more is enabled
				// while the page index is below the page count, for example page 1 of 2.
				if (tl.getPageindex() <= 1)
					topics.clear();
				topics.addAll(tl.getTopicList());
				adapter.notifyDataSetChanged();
				xLv.setPullLoadEnable(tl.getPageindex() < tl.getPageCount());
				xLv.setRefreshTime(StringUtils.toDateString(new Date()));
				break;
			case ADD_SUCCESS:
				UIHelper.ToastMessage(TopicListAct.this, "发布成功");
				// The dialog closes and the list restarts from page 1, so the new topic shows up.
				addTopicDialog.dismiss();
				onRefresh();
				break;
			case ADD_ERROR:
				// After a failure the dialog stays open with its input kept.
				UIHelper.ToastMessage(TopicListAct.this, "发布失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_topic_list);
		// The group must be in the intent, because the title and every request use it.
		talkGroup = (TalkGroup) getIntent().getSerializableExtra("talkGroup");
		((TextView) findViewById(R.id.tv_header_title)).setText(talkGroup.getName());
		findViewById(R.id.btn_header_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_new_topic).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddTopicDialog();
			}
		});
		xLv = (XListView) findViewById(R.id.xlv_topic);
		adapter = new TopicsAdapter(this, topics);
		xLv.setAdapter(adapter);
		xLv.setPullRefreshEnable(true);
		xLv.setPullLoadEnable(false);
		xLv.setXListViewListener(this);
		xLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Topic topic = (Topic) parent.getItemAtPosition(position);
				if (topic == null)
					return;
				Intent intent = new Intent(TopicListAct.this, TalkGroupTopicAct.class);
				intent.putExtra("topic", topic);
				startActivity(intent);
			}
		});
		loadData();
	}

	private void showAddTopicDialog() {
		// A new dialog is built on each tap and replaces the one referenced in addTopicDialog.
		addTopicDialog = new AddTopicDialog(this, android.R.style.Theme_Holo_Light_Dialog);
		addTopicDialog.setTitle("发起话题");
		addTopicDialog.setAddBtnClickListener(new AddTopicDialog.AddBtnClickListener() {
			public void onClick(String name, String content) {
				addTopic(name, content);
			}
		});
		addTopicDialog.show();
	}

	private void loadData() {
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("account", AppContext.getUserAccount());
				params.put("area", AppContext.getArea());
				// The group id limits the topics to this group, and the account and area come from
				// AppContext.
				params.put("tgId", talkGroup.getTgId());
				params.put("pageNo", String.valueOf(pageNo));
				Message msg = handler.obtainMessage(LOAD_SUCCESS);
				try {
					msg.obj = TopicList.parse(NetTool.doPost(UrlConfig.TALK_GROUP_TOPICS_LIST, params));
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = NET_ERROR;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void addTopic(final String name, final String content) {
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("account", AppContext.getUserAccount());
				params.put("tgId", talkGroup.getTgId());
				params.put("name", name);
				params.put("content", content);
				try {
					String result = NetTool.doPost(UrlConfig.TALK_GROUP_ADD_TOPIC, params);
					// Any response containing "true" counts as success, and any other response
					// gives ADD_ERROR.
					handler.sendEmptyMessage(result.contains("true") ? ADD_SUCCESS : ADD_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
			}
		}.start();
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the handler clear the list before adding the result.
		pageNo = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		pageNo++;
		loadData();
	}
}
