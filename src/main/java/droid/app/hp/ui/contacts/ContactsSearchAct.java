/*
 * Searches accounts by keyword against the account endpoint and lists matches in a pull-to-refresh
 * list, with two toggle buttons choosing whether common users or application users are searched.
 * The search button, the Enter or Search key and a catalog switch store the typed keyword and call
 * loadLvSearchData with a distinct action code; a pull refresh reuses the stored keyword. That
 * method posts on a worker thread and sends a Message to mSearchHandler, which on the main thread
 * replaces or merges userList and refreshes the shared adapter. headButtonSwitch and onLoad
 * bracket each load, making the search button unclickable and showing the spinner until the
 * handler runs.
 */
package droid.app.hp.ui.contacts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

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
 * 通讯录搜索Activity
 * 
 */
public class ContactsSearchAct extends BaseActivity implements XListView.IXListViewListener{
	private ImageView btn_back;
	
	/**
	 * Backing list shared with the adapter; only the main-thread handler changes it, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<Account> userList = new ArrayList<Account>();
	private BaseAdapter adapter = null;
	private XListView xListView;

	private EditText mSearchEditer;
	private Button mSearchBtn;
	private ProgressBar mProgressbar;
	/**
	 * Keyword of the last submitted search; pull refresh reuses it instead of reading the edit
	 * box, so typed but unsubmitted text does not affect a refresh.
	 */
	private String curSearchContent = "";
	/**
	 * Result count from the last message: set by a replacing load, increased by an appending one.
	 */
	private int lvSumData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactssearch);
		// The intent extra replaces the default catalog; initUI compares it against the
		// SEARCH_CATALOG_ constants to set the toggle buttons.
		search_catalog = getIntent().getStringExtra("catalog");
		initUI();
		initData();
	}
	
	private InputMethodManager imm;
	/**
	 * Switches the header between loading (search button unclickable, spinner visible) and idle;
	 * codes other than the two constants are ignored.
	 */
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
	/**
	 * Current catalog, read by the worker thread to pick the type parameter and to decide whether
	 * its result is still wanted.
	 */
	private String search_catalog="search_catalog_user";
	
	public static final String SEARCH_CATALOG_USER = "search_catalog_user";
	public static final String SEARCH_CATALOG_APPUSER = "search_catalog_appuser";
	private void initUI() {
		btn_back =(ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The adapter holds this same userList instance, so clearing and adding in place plus
		// notifyDataSetChanged updates the rows.
		adapter = new AccountListAdapter(this, userList, R.layout.listitem_account_operate);
		xListView = (XListView) findViewById(R.id.search_listview);

		xListView.setPullRefreshEnable(true);
		// Paging is off; only pull-to-refresh is active, and it routes to onRefresh.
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
				// The list header occupies position 0, so position 1 maps to userList index 0.
				UIHelper.showAccountDetail(ContactsSearchAct.this,userList.get(position-1));
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mSearchEditer = (EditText) findViewById(R.id.search_editer);
		mProgressbar = (ProgressBar) findViewById(R.id.search_progress);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSearchEditer.clearFocus();
				curSearchContent = mSearchEditer.getText().toString();
				// Action 1: a fresh search whose results replace the current rows.
				loadLvSearchData(search_catalog, 0,
						mSearchHandler, 1);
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
		mSearchEditer.setOnKeyListener(new View.OnKeyListener(){
			
			// 按键按下和抬起各触发一次，用 tag 只响应其中一次
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
					if(v.getTag() == null){
						v.setTag(1);
						mSearchEditer.clearFocus();
						curSearchContent = mSearchEditer.getText().toString();
						loadLvSearchData(search_catalog, 0,
								mSearchHandler, 1);
					}else{
						v.setTag(null);
					}
					return true;
				}
				return false;
			}
			
		});
		btn_search_catalog_user = (Button) findViewById(R.id.btn_search_catalog_user);
		btn_search_catalog_appuser = (Button) findViewById(R.id.btn_search_catalog_appuser);
		// Each listener marks its own button as selected by disabling it, switches the catalog and
		// searches again.
		btn_search_catalog_user.setOnClickListener(searchBtnClick(btn_search_catalog_user,SEARCH_CATALOG_USER));
		btn_search_catalog_appuser.setOnClickListener(searchBtnClick(btn_search_catalog_appuser,SEARCH_CATALOG_APPUSER));
		//默认
		btn_search_catalog_user.setEnabled(search_catalog.equals(SEARCH_CATALOG_APPUSER));
		// Together with the line above, only the button of the active catalog starts disabled;
		// with the user catalog, the user button is off and the app-user button is on.
		btn_search_catalog_appuser.setEnabled(search_catalog.equals(SEARCH_CATALOG_USER));
	}

	private void initData() {

		// Runs on the main thread: it closes the refresh header and restores the search button
		// first, so the screen leaves the loading state whether the load succeeded or failed.
		mSearchHandler = new Handler() {
			public void handleMessage(Message msg) {
				onLoad();
				headButtonSwitch(DATA_LOAD_COMPLETE);
				// A non-negative what is the result count; -1 marks a failed request or empty
				// reply, which only closes the loading state.
				if (msg.what >= 0) {
					List<Account> uList = (List<Account>)msg.obj;
					switch (msg.arg1) {
					case 1:
					case 2:
					case 4:
						// Actions 1, 2 and 4 replace the list: for example 10 shown rows and a
						// reply of 3 leave exactly 3.
						lvSumData = msg.what;
						userList.clear();// 先清除原有数据
						userList.addAll(uList);
						Log.d("=======", ""+userList.size());
						break;
					case 3:
						// Action 3 appends, skipping accounts already present by equals, so a
						// repeated reply does not duplicate rows.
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
					switch (msg.what) {
					case -1:
						break;
					}
				}
			}
		};
	}
	/**
	 * 按关键字搜索账号
	 * @param cat
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvSearchData(final String cat, final int pageIndex, final Handler handler,
			final int action) {
		// An empty keyword stops the load before the spinner is shown and ends a pull refresh.
		if( StringUtils.isEmpty(curSearchContent) ){
			UIHelper.ToastMessage(this, "请输入搜索内容");
			onLoad();
			return;
		}
		headButtonSwitch(DATA_LOAD_ING);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("account", AppContext.getUserAccount());
					paramters.put("keyWords",curSearchContent);
					// The catalog becomes a user type name: the user catalog sends commonUser, any
					// other value sends applicationUser.
					paramters.put("type",SEARCH_CATALOG_USER.equals(search_catalog)?Enum_UserType.commonUser.name():Enum_UserType.applicationUser.name());
					// pageIndex is not sent, so every call issues the same request for a given
					// keyword and type.
					String result = NetTool.doPost(UrlConfig.GET_ACCOUNT_BASIC, paramters);// 先忽略pageIndex
					if (result != null&&!"".equals(result)) {
						// This local list shadows the field; it reaches the main thread only
						// through msg.obj and is not touched here.
						List<Account> userList = Account.parseAccount(result);
						msg.what = userList.size();
						msg.obj = userList;
						msg.arg1 = action; // 告知handler当前action
					} else {
						// A null or empty reply is routed into the failure path, giving msg.what =
						// -1.
						throw new Exception();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// 搜索方式已切换时丢弃旧结果
				if (ContactsSearchAct.this.search_catalog == cat)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/*好友和公众号 搜索按钮 搜索方式的切换*/
	private View.OnClickListener searchBtnClick(final Button btn, final String catalog) {
		
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disables the clicked button and enables the other, giving radio-style selection
				// between the two catalogs.
				if(btn == btn_search_catalog_user)
					btn_search_catalog_user.setEnabled(false);
				else
					btn_search_catalog_user.setEnabled(true);
				if(btn == btn_search_catalog_appuser)
					btn_search_catalog_appuser.setEnabled(false);
				else
					btn_search_catalog_appuser.setEnabled(true);
				mSearchEditer.clearFocus();
				curSearchContent = mSearchEditer.getText().toString();
				
				 
				// The catalog is updated before the load starts, so a result still in flight for
				// the old catalog is dropped by the worker's check.
				ContactsSearchAct.this.search_catalog = catalog;
				// Action 4 replaces the list with results for the newly chosen catalog.
				loadLvSearchData(catalog, 0,
						mSearchHandler, 4);
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void onLoad() {
		
		// Called after every load attempt, including an empty keyword, so a pull refresh does not
		// stay open; it also stamps the header with the current time.
		xListView.stopRefresh();
		// 强制设置 listview 的 时间
		Calendar cal = Calendar.getInstance();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
		xListView.setRefreshTime(time);
		
	}

	@Override
	public void onRefresh() {
		// Action 2: re-runs the last submitted keyword in the current catalog and replaces the
		// list.
		loadLvSearchData(search_catalog, 0,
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
