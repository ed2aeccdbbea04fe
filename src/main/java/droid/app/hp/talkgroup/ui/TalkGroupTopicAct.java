/*
 * Shows one topic passed in as the extra "topic", with its header fields, a recommend button, a
 * reply box and a paged list of replies. Loading, recommending and replying each run
 * NetTool.doPost on a new thread and report a message code to one handler. That handler runs on
 * the main thread and is where the replies list and the topic's recommend count change. onRefresh
 * resets pageNo to 1 and onLoadMore increments it before loading. A successful reply clears the
 * input and reloads page 1.
 */
package droid.app.hp.talkgroup.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.talkgroup.adapter.TopicReplyAdapter;
import droid.app.hp.talkgroup.bean.Topic;
import droid.app.hp.talkgroup.bean.TopicReply;
import droid.app.hp.talkgroup.bean.TopicReplyList;
import droid.app.hp.ui.BaseActivity;
import droid.app.hp.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 话题详情：话题内容、推荐和回复列表；extra "topic" 为该话题
 */
public class TalkGroupTopicAct extends BaseActivity implements XListView.IXListViewListener, TopicReplyAdapter.ReplyListener {
	/**
	 * These are the codes the worker threads send to the handler. NET_ERROR covers a failed
	 * request from any of the three threads.
	 */
	private static final int NET_ERROR = -1;
	private static final int LOAD_SUCCESS = 1;
	private static final int RECOM_SUCCESS = 2;
	private static final int REPLY_SUCCESS = 3;
	private static final int REPLY_ERROR = 4;
	private Topic topic;
	private XListView xLv;
	private Button recomBtn;
	private EditText replyEt;
	private List<TopicReply> replies = new ArrayList<TopicReply>();
	private TopicReplyAdapter adapter;
	private int pageNo = 1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				xLv.stopRefresh();
				xLv.stopLoadMore();
				UIHelper.ToastMessage(TalkGroupTopicAct.this, "网络连接异常");
				break;
			case LOAD_SUCCESS:
				xLv.stopRefresh();
				xLv.stopLoadMore();
				TopicReplyList trl = (TopicReplyList) msg.obj;
				// Page 1 replaces the replies, and later pages append to them.
				if (trl.getPageindex() <= 1)
					replies.clear();
				replies.addAll(trl.getReplyList());
				adapter.notifyDataSetChanged();
				// Load-more stays on only while the loaded page index is below the page count.
				xLv.setPullLoadEnable(trl.getPageindex() < trl.getPageCount());
				xLv.setRefreshTime(StringUtils.toDateString(new Date()));
				break;
			case RECOM_SUCCESS:
				// The count comes from the server's RECOM field. It is stored on the topic and
				// shown on the button, and the button is then disabled after one success.
				topic.setRecommendNum(msg.arg1);
				recomBtn.setText("推荐 " + msg.arg1);
				recomBtn.setEnabled(false);
				break;
			case REPLY_SUCCESS:
				replyEt.setText("");
				// Clearing the input and reloading page 1 shows the new reply at the top of the
				// freshly loaded list.
				onRefresh();
				break;
			case REPLY_ERROR:
				UIHelper.ToastMessage(TalkGroupTopicAct.this, "回复失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_talk_group_topic);
		// The topic must be in the intent, because every header field below and every request read
		// from it.
		topic = (Topic) getIntent().getSerializableExtra("topic");
		((TextView) findViewById(R.id.tv_header_title)).setText("话题");
		((TextView) findViewById(R.id.tv_topic_name)).setText(topic.getName());
		((TextView) findViewById(R.id.tv_topic_creater)).setText("发起人:" + topic.getCreater() + "  " + topic.getTime());
		((TextView) findViewById(R.id.tv_topic_content)).setText(topic.getTopicContent());
		((TextView) findViewById(R.id.tv_topic_members)).setText(topic.getMemberNum() + "人参与");
		findViewById(R.id.btn_header_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		recomBtn = (Button) findViewById(R.id.btn_topic_recom);
		recomBtn.setText("推荐 " + topic.getRecommendNum());
		recomBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				recommend();
			}
		});
		replyEt = (EditText) findViewById(R.id.et_topic_reply);
		findViewById(R.id.btn_topic_reply).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// StringUtils.isEmpty decides what counts as empty; an empty input shows a toast
				// and starts no thread.
				if (StringUtils.isEmpty(replyEt.getText().toString())) {
					UIHelper.ToastMessage(TalkGroupTopicAct.this, "内容不能为空");
					return;
				}
				reply(replyEt.getText().toString());
			}
		});
		xLv = (XListView) findViewById(R.id.xlv_topic_reply);
		adapter = new TopicReplyAdapter(this, replies);
		adapter.setReplyListener(this);
		xLv.setAdapter(adapter);
		xLv.setPullRefreshEnable(true);
		xLv.setPullLoadEnable(false);
		xLv.setXListViewListener(this);
		loadData();
	}

	/** 回复某条回复：在输入框中写明回复的对象 */
	@Override
	public void onReply(int position) {
		// For a reply written by author A, the box reads "回复A：" with the cursor placed after it,
		// ready for the rest of the text.
		replyEt.setText("回复" + replies.get(position).getReplyAuth() + "：");
		replyEt.setSelection(replyEt.length());
		replyEt.requestFocus();
	}

	private void loadData() {
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// The topic id is sent as a string together with the page to fetch.
				params.put("topicId", String.valueOf(topic.getId()));
				params.put("pageNo", String.valueOf(pageNo));
				// The message is sent as LOAD_SUCCESS unless the request or parsing throws, which
				// turns it into NET_ERROR.
				Message msg = handler.obtainMessage(LOAD_SUCCESS);
				try {
					msg.obj = TopicReplyList.parse(NetTool.doPost(UrlConfig.TALK_GROUP_TOPIC_REPLYS, params));
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = NET_ERROR;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void recommend() {
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("account", AppContext.getUserAccount());
				params.put("topicId", String.valueOf(topic.getId()));
				Message msg = handler.obtainMessage(RECOM_SUCCESS);
				try {
					// The whole response must be a JSON object with an integer RECOM. Anything
					// else, or a failed request, throws, and the message becomes NET_ERROR, which
					// also stops both list spinners.
					msg.arg1 = new JSONObject(NetTool.doPost(UrlConfig.TALK_GROP_RECOMMEND, params)).getInt("RECOM");
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = NET_ERROR;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void reply(final String content) {
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("account", AppContext.getUserAccount());
				params.put("topicId", String.valueOf(topic.getId()));
				params.put("content", content);
				try {
					String result = NetTool.doPost(UrlConfig.TALK_GROP_REPLY, params);
					// Success is judged by the text "true" appearing anywhere in the response. Any
					// other response gives REPLY_ERROR, and an exception gives NET_ERROR.
					handler.sendEmptyMessage(result.contains("true") ? REPLY_SUCCESS : REPLY_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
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
