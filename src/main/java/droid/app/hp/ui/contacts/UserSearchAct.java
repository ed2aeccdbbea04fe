/*
 * Searches common-user accounts by keyword and lists them in a pull-to-refresh list. The
 * keyboard's search action or Enter submits the keyword, and a pull refresh resends the last
 * submitted one; both go through loadLvSearchData, which posts on a worker thread and hands the
 * parsed list to mSearchHandler. The handler, on the main thread, closes the refresh header and
 * replaces or merges userList, which the adapter shares. The user type sent is fixed, and there is
 * no catalog switch.
 */
package droid.app.hp.ui.contacts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.AccountListAdapter;
import droid.app.hp.bean.Account;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.ui.BaseActivity;
import droid.app.hp.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户搜索Activity
 * 
 */
public class UserSearchAct extends BaseActivity implements XListView.IXListViewListener{
	private ImageView btn_back;

	
	/**
	 * Shared with the adapter; changed only on the main thread by the handler, followed by
	 * notifyDataSetChanged.
	 */
	private List<Account> userList = new ArrayList<Account>();
	private BaseAdapter adapter = null;
	private XListView xListView;

	private EditText mSearchEditer;
	private Button mSearchBtn;
	private ProgressBar mProgressbar;
	/**
	 * Last submitted keyword; onRefresh reuses it, so a refresh before any submission only shows
	 * the empty-keyword toast.
	 */
	private String curSearchContent = "";
	private int lvSumData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersearch);
		getIntent();
		initUI();
		initData();
	}
	
	private InputMethodManager imm;
	private void headButtonSwitch(int what) {
		switch (what) {
		case DATA_LOAD_ING:
			mSearchBtn.setClickable(false);
			mProgressbar.setVisibility(View.VISIBLE);
			break;
		case DATA_LOAD_COMPLETE:
			mSearchBtn.setClickable(true);
			mProgressbar.setVisibility(View.GONE);
			break;
		}
	}

	private Button btn_search_catalog_user;
	private Button btn_search_catalog_appuser;
	private void initUI() {
		btn_back =(ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		adapter = new AccountListAdapter(this, userList, R.layout.listitem_account_operate);
		xListView = (XListView) findViewById(R.id.search_listview);

		xListView.setPullRefreshEnable(true);
		// Only pull-to-refresh is on; load-more stays disabled.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(adapter);
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long arg3) {
				// 点击头部、底部栏无效
				if (position < 1 || position > userList.size())
					return;
				// Position 0 is the list header, so position 1 maps to userList index 0.
				UIHelper.showAccountDetail(UserSearchAct.this,userList.get(position-1));
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mSearchEditer = (EditText) findViewById(R.id.search_editer);

		// Handles both the IME search action and a hardware Enter key; event is null for plain IME
		// actions, hence the null check.
		mSearchEditer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH || 
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { 
					String search = mSearchEditer.getText().toString();
					// An empty box returns false, so the event is not consumed and no request
					// starts.
					if(StringUtils.isEmpty(search)){
						UIHelper.ToastMessage(UserSearchAct.this, "请输入搜索内容");
						return ret;
					}
					mSearchEditer.clearFocus();
					curSearchContent = mSearchEditer.getText().toString();
					// Action 1: the results replace the current rows.
					loadLvSearchData(0,
							mSearchHandler, 1);
					//隐藏键盘
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} 
				// Every other action, including non-search ones, is consumed here.
				return true; 
			}
		});

		mSearchEditer.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

	}

	private void initData() {

		// Runs on the main thread; onLoad comes first so the refresh header closes on success and
		// failure alike.
		mSearchHandler = new Handler() {
			public void handleMessage(Message msg) {
				onLoad();
				if (msg.what >= 0) {
					List<Account> uList = (List<Account>)msg.obj;
					switch (msg.arg1) {
					case 1:
					case 2:
						// Replacing load: for example 8 shown rows and a reply of 2 leave 2.
						lvSumData = msg.what;
						userList.clear();// 先清除原有数据
						userList.addAll(uList);
						break;
					case 3:
						// Appending load: adds only accounts not already present by equals.
						lvSumData += msg.what;
						if (userList.size() > 0) {
							for (Account bean : uList) {
								if (!userList.contains(bean))
									userList.add(bean);
							}
						} else {
							userList.addAll(uList);
						}
						break;
					}
					adapter.notifyDataSetChanged();
				} else {
				}
			}
		};
	}
	
	/**
	 * 按关键字搜索普通用户
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvSearchData( final int pageIndex, final Handler handler,
			final int action) {
		// This check also covers pull refresh, which bypasses the editor listener; onLoad closes
		// the refresh header in that case.
		if( StringUtils.isEmpty(curSearchContent) ){
			UIHelper.ToastMessage(this, "请输入搜索内容");
			onLoad();
			return;
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("account", AppContext.getUserAccount());
					paramters.put("keyWords",curSearchContent);
					// The type is fixed to commonUser, and pageIndex is not sent.
					paramters.put("type",Enum_UserType.commonUser.name());
					String apiUrl = UrlConfig.GET_ACCOUNT_BASIC;
					String result = NetTool.doPost(apiUrl, paramters);// 先忽略pageIndex
					if (result != null&&!"".equals(result)) {
						// Shadows the field; the list reaches the UI only through msg.obj.
						List<Account> userList = Account.parseAccount(result);
						msg.what = userList.size();
						msg.obj = userList;
						msg.arg1 = action; // 告知handler当前action
					} else {
						// A null or empty reply joins the failure path, so msg.what becomes -1 and
						// the handler leaves the list unchanged.
						throw new Exception();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent on success and failure alike, so the handler can always close the refresh
				// header.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void onLoad() {
		
		// Called after every load attempt, including an empty keyword, so a pull refresh does not
		// stay open; it also stamps the current time.
		xListView.stopRefresh();
		// 强制设置 listview 的 时间
		Calendar cal = Calendar.getInstance();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
		xListView.setRefreshTime(time);
		
	}

	@Override
	public void onRefresh() {
		loadLvSearchData(0,
				mSearchHandler, 2);
		
	}

	@Override
	public void onLoadMore() {
		
		// Load-more is disabled on the list, so this only closes the refresh state.
		onLoad();
	}

	private static final int DATA_LOAD_ING = 1;
	private static final int DATA_LOAD_COMPLETE = 2;
	private Handler mSearchHandler;

	
}
