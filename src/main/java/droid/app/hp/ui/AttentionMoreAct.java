/*
 * Shows the latest message from each followed account, one page of accounts at a time. Accounts
 * come from the local database for the current pageNo, and for each account a separate task asks
 * the server for its messages and posts the first one back, so rows appear one by one in arrival
 * order. Pull-to-refresh resets to page one and clears the list, while pull-to-load advances the
 * page and appends. When the device is offline on resume, the list saved in onDestroy under a
 * per-user key is shown instead. All background work uses execuSer and reports through handler on
 * the main thread.
 */
package droid.app.hp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.adapter.AttentionListAdapter;
import droid.app.hp.attention.AttentionDBTool;
import droid.app.hp.bean.Article;
import droid.app.hp.bean.AttentionAccount;
import droid.app.hp.bean.AttentionMsg;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.net.RequestNetMethods;
import droid.app.hp.widget.xlistview.XListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 关注功能--更多关注界面
 * 
 */
public class AttentionMoreAct extends Activity implements XListView.IXListViewListener {

	private Button backBtn;
	private TextView titleTv;
	private ImageView addAtten;

	private XListView xLv;
	private List<ResponseMsg> msgs;

	/**
	 * Shared by the account query and every per-account message request, so at most four of them
	 * run at once.
	 */
	private ExecutorService execuSer = Executors.newFixedThreadPool(4);

	private AttentionListAdapter atnAdapter;

	private AppContext appContext;
	
	/**
	 * Message codes for handler; REFRESH and LOAD_MORE also stop the list's pull animations.
	 */
	private final int REFRESH = 2;
	private final int LOAD_MORE = 3;
	private final int INIT_ATTEN_ACCOUNT = 4;
	private final int DATA_ERROR = 5;
	private final int NET_ERROR = 6;
	private final int INIT_ATTEN_MSG = 7;
	private final int READ_CATCH = 8;

	/**
	 * Cache key joining a fixed prefix with the current user account, so each user's saved list is
	 * kept apart; it is fixed when the activity is created.
	 */
	private final String ATTEN_MORE_CATCH = "atten_more_list"+AppContext.getUserAccount();
	
	/**
	 * Current page of followed accounts, starting at one; onRefresh resets it and onLoadMore
	 * increments it before loadAttenAccount reads it.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_more_act);
		
		appContext = (AppContext) getApplication();
		
		backBtn = (Button) findViewById(R.id.btn_header_back);
		titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText(R.string.attention_title);

		addAtten = (ImageView) findViewById(R.id.iv_add_atten);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AttentionMoreAct.this.finish();
			}
		});
		addAtten.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AttentionMoreAct.this,
						AddAppAct.class);
				intent.putExtra("title", "关注应用");
				// Sets a static flag on AddAppAct before starting it, alongside the title passed
				// as an extra.
				AddAppAct.isSpecialAttention = true;
				AttentionMoreAct.this.startActivity(intent);
			}
		});

		initAttentionList();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so returning from another screen queries accounts again for the
		// current pageNo; when offline, the cached list is shown instead.
		if(appContext.isNetworkConnected()) {
			loadAttenAccount();
		}else {
			readCatch();
		}
		
	}

	private void initAttentionList() {
		xLv = (XListView) findViewById(R.id.plv_atten_more);

		xLv.setPullLoadEnable(true);
		xLv.setPullRefreshEnable(true);
		xLv.setRefreshTime(StringUtils.toDateString(new Date()));
		xLv.setXListViewListener(this);

		msgs = new ArrayList<ResponseMsg>();

		atnAdapter = new AttentionListAdapter(this, msgs);

		xLv.setAdapter(atnAdapter);

		xLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions are taken as one more than the msgs index, so position 1 maps to
				// msgs.get(0).
				ResponseMsg msg = msgs.get(position - 1);
				AttentionMsg atnMsg = (AttentionMsg) msg.getContent();
				List<Article> articles = atnMsg.getArticles();
				// Only the first article is opened, and a message with no articles does nothing on
				// tap.
				if (articles != null && articles.size() != 0) {
					Article article = articles.get(0);
					UIHelper.showWebView(AttentionMoreAct.this, "URL",
							article.getTitle(), article.getUrl());
				}

			}
		});
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			case REFRESH:
				xLv.stopRefresh();
				break;
				
			case LOAD_MORE:
				
				xLv.stopLoadMore();
				// Remembers the old end of the list so the view scrolls to where the new page's
				// rows will start.
				int selection = msgs.size();
				@SuppressWarnings("unchecked")
				List<AttentionAccount> accounts2 = (List<AttentionAccount>) msg.obj;
				for (AttentionAccount user : accounts2) {
					loadAttenMsg(user, handler, execuSer);
				}
				// A page with fewer than five accounts is taken as the last one, so pulling to
				// load more is turned off.
				if(accounts2.size()<5) {
					xLv.setPullLoadEnable(false);
				}
				xLv.setSelection(selection);
				break;

			case INIT_ATTEN_ACCOUNT:

				// Cleared before the new requests answer, which drops rows from earlier pages;
				// replies then append as they arrive.
				msgs.clear();
				@SuppressWarnings("unchecked")
				List<AttentionAccount> accounts = (List<AttentionAccount>) msg.obj;
				for (AttentionAccount user : accounts) {
					loadAttenMsg(user, handler, execuSer);
				}
				// Only the refresh animation is stopped here, while the per-account message
				// requests may still be running.
				this.sendEmptyMessage(REFRESH);
				if(accounts.size()<5) {
					xLv.setPullLoadEnable(false);
				}
				break;

			case DATA_ERROR:
				UIHelper.ToastMessage(AttentionMoreAct.this, "数据异常");
				break;

			case NET_ERROR:
				UIHelper.ToastMessage(AttentionMoreAct.this, "网络连接异常");
				break;

			case INIT_ATTEN_MSG:

				// Each reply adds one row, so rows follow reply order rather than account order,
				// and an account whose reply is empty adds none.
				ResponseMsg reMsg = (ResponseMsg) msg.obj;
				msgs.add(reMsg);
				atnAdapter.notifyDataSetChanged();
				break;
				
			case READ_CATCH: 
				@SuppressWarnings("unchecked")
				List<ResponseMsg> listMsgs = (List<ResponseMsg>)msg.obj;
				// Cached messages are appended to whatever msgs already holds, without clearing
				// it.
				msgs.addAll(listMsgs);
				atnAdapter.notifyDataSetChanged();
				break;
				
			default:
				break;
			}

		}
	};

	/**
	 * 后台查询当前页关注的帐号
	 */
	public void loadAttenAccount() {

		execuSer.submit(new Thread() {

			@Override
			public void run() {
				try {
					List<AttentionAccount> list = queryDataBase();

					Message msg = handler.obtainMessage();
					msg.obj = list;
					// Page one replaces the list through INIT_ATTEN_ACCOUNT; any later page
					// appends to it through LOAD_MORE.
					msg.what = pageNo == 1?INIT_ATTEN_ACCOUNT:LOAD_MORE;
					handler.sendMessage(msg);
				} catch (Exception e) {

					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
			}

		});
	}

	/**
	 * 查询数据库，获取当前页关注对象的账号
	 * 
	 * @return 关注帐号列表
	 */
	private List<AttentionAccount> queryDataBase() {

		// Stays null if the query throws SQLException, and that null is returned to the caller.
		List<AttentionAccount> list = null;
		try {
			list = AttentionDBTool.getAll(this,
					AppContext.getUserAccount(), pageNo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据帐号请求服务器，获取关注信息
	 */
	private void loadAttenMsg(final AttentionAccount toUser, final Handler handler,
			ExecutorService es) {

		es.submit(new Runnable() {
			@Override
			public void run() {
				try {
					List<ResponseMsg> list = RequestNetMethods
							.getShowAttentionMsgs(toUser, toUser.getMyAccount(),
									toUser.getSetCondition());
					// Only the first message is posted; an empty result posts nothing, and any
					// exception is reported as a network error.
					if (list.size() > 0) {
						Message msg = handler.obtainMessage();
						msg.obj = list.get(0);
						msg.what = INIT_ATTEN_MSG;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {

					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}

			}

		});

	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		loadAttenAccount();
	}

	@Override
	public void onLoadMore() {
		
		pageNo++ ;
		loadAttenAccount();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the current rows under the per-user key so readCatch can show them when a later
		// visit starts offline; the cast holds because initAttentionList creates msgs as an
		// ArrayList.
		appContext.saveObject((ArrayList<ResponseMsg>)msgs, ATTEN_MORE_CATCH);
	}
	
	private void readCatch() {
		@SuppressWarnings("unchecked")
		ArrayList<ResponseMsg> list = (ArrayList<ResponseMsg>) appContext.readObject(ATTEN_MORE_CATCH);
		// Nothing is posted when no cache has been saved for this user, so the list stays as it
		// is.
		if (list != null) {
			Message msg = handler.obtainMessage();
			msg.obj = list;
			msg.what = READ_CATCH;
			handler.sendMessage(msg);
		}
	}

}
