/*
 * Lists contacts loaded from AppContext and filters them locally by name. onCreate builds the
 * views, creates mSearchHandler, then calls loadLvSearchData, which fetches on a background thread
 * and posts the result to mSearchHandler. The handler merges the result into userList and copies
 * it into mListSearch as the unfiltered snapshot. searchContact trims userList in place, and
 * clearing the search text restores userList from mListSearch. The two catalog buttons switch
 * between common users and application users and reload the list.
 */
package droid.app.hp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.adapter.AddUserAdapter;
import droid.app.hp.bean.Account;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.common.UIHelper;
import droid.app.hp.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 联系人搜索Activity界面
 */
public class AddUserAct extends BaseActivity implements XListView.IXListViewListener {

	// 搜索分类：普通用户／应用用户
	public static final String SEARCH_CATALOG_USER = "search_catalog_user";
	public static final String SEARCH_CATALOG_APPUSER = "search_catalog_appuser";
	/**
	 * Current catalog; always one of the two SEARCH_CATALOG_* constants, so loadLvSearchData can
	 * compare it by reference.
	 */
	private String search_catalog = SEARCH_CATALOG_USER;
	/**
	 * Also passed as the load action, so the first load arrives in the handler with arg1 == 1 and
	 * replaces the list.
	 */
	private static final int DATA_LOAD_ING = 0x001;
	private static final int DATA_LOAD_COMPLETE = 0x002;

	/**
	 * userList is the list the adapter shows and may be filtered; mListSearch holds the last full
	 * load, used to undo filtering.
	 */
	private List<Account> userList = new ArrayList<Account>();
	private ArrayList<Account> mListSearch = new ArrayList<Account>();
	private InputMethodManager imm;

	private Button mSearchBtn;
	private EditText mSearchEditer;
	private ProgressBar mProgressbar;
	private String curSearchContent = "";
	private XListView xListView;
	private Handler mSearchHandler;
	/**
	 * Item count of the last load: set on replace, added to on append.
	 */
	private int lvSumData;
	private AddUserAdapter adapter = null;
	
	private Button btn_search_catalog_user;
	private Button btn_search_catalog_appuser;
	private ImageView btn_back;
	
	/**
	 * Type keys passed to AppContext; TYPE_COMMON_USER selects getUserList, and any other value
	 * selects getAppAccountList.
	 */
	private final String TYPE_COMMON_USER = "commonUser";
	private final String TYPE_APPLICATION = "applicationUser";
	private String type = TYPE_COMMON_USER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactssearch);
		initUI();
		initData();
		loadLvSearchData(search_catalog, TYPE_COMMON_USER, mSearchHandler,
				DATA_LOAD_ING);
	}

	/**
	 * While loading, the search button cannot be clicked and the spinner shows; the handler
	 * switches back on every reply, even a failed one.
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
		default:
			break;
		}
	}

	private void initUI() {
		btn_back = (ImageView)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.hideInputMethodWindow(AddUserAct.this);
				finish();				
			}
		});
		// The adapter keeps a reference to userList, so in-place edits appear after
		// notifyDataSetChanged.
		adapter = new AddUserAdapter(AddUserAct.this, userList,
				R.layout.listitem_contanct);
		xListView = (XListView) findViewById(R.id.search_listview);
		xListView.setPullRefreshEnable(true);
		// Paging is off, so onLoadMore is not reached through a pull.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(adapter);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
			}
		});

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mSearchEditer = (EditText) findViewById(R.id.search_editer);
		mProgressbar = (ProgressBar) findViewById(R.id.search_progress);

		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchEditer.clearFocus();
				curSearchContent = mSearchEditer.getText().toString();
				if (curSearchContent == null || "".equals(curSearchContent)) {
					UIHelper.ToastMessage(AddUserAct.this,
							"不知道你想查找什么？");
				}
				// Filtering runs even after the toast; an empty query matches every name, so
				// nothing is removed.
				searchContact(curSearchContent);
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
		mSearchEditer.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the box undoes earlier filtering by refilling userList from the
				// mListSearch snapshot.
				if (s.length() == 0) {
					userList.clear();
					userList.addAll(mListSearch);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		btn_search_catalog_user = (Button)findViewById(R.id.btn_search_catalog_user);
		btn_search_catalog_appuser = (Button)findViewById(R.id.btn_search_catalog_appuser);
		btn_search_catalog_user.setOnClickListener(searchBtnClick(btn_search_catalog_user,SEARCH_CATALOG_USER));
		btn_search_catalog_appuser.setOnClickListener(searchBtnClick(btn_search_catalog_appuser,SEARCH_CATALOG_APPUSER));
		
		// The button for the active catalog is disabled; at start the user catalog is active, so
		// only the app-user button is clickable.
		btn_search_catalog_user.setEnabled(search_catalog.equals(SEARCH_CATALOG_APPUSER));
		btn_search_catalog_appuser.setEnabled(search_catalog.equals(SEARCH_CATALOG_USER));
	}

	private void initData() {
		mSearchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onLoad();
				headButtonSwitch(DATA_LOAD_COMPLETE);
				// msg.what is the loaded count, or -1 when the load threw, in which case the list
				// is left unchanged.
				if (msg.what >= 0) {

					@SuppressWarnings("unchecked")
					List<Account> uList = (List<Account>) msg.obj;
					// arg1 is the action given to loadLvSearchData: 1 (first load), 2 (pull
					// refresh) and 4 (catalog switch) replace the list.
					switch (msg.arg1) {
					case 1:
					case 2:
					case 4:
						lvSumData = msg.what;
						userList.clear();// 先清除原有数据
						userList.addAll(uList);
						break;
					// Action 3 appends only items not already present by equals; e.g. userList
					// {A,B} plus {B,C} gives {A,B,C}, and lvSumData grows by 2.
					case 3:
						lvSumData += msg.what;
						if (userList.size() > 0) {
							for (Account user : uList) {
								if (userList.contains(user) == false)
									userList.add(user);
							}
						} else {
							userList.addAll(uList);
						}
						break;
					}

					// Refresh the snapshot so clearing the search text returns to this loaded
					// state.
					mListSearch.clear();
					mListSearch.addAll(userList);
					adapter.notifyDataSetChanged();
				}

			}
		};
	}

	/**
	 * Removes every account whose name lacks the query, using the iterator so removal is allowed
	 * mid-loop; e.g. "Li" keeps "Li Wei" and drops "Wang".
	 */
	private void searchContact(String name) {
		Iterator<Account> sListIterator = userList.iterator();
		while (sListIterator.hasNext()) {
			Account user = sListIterator.next();
			if (user.getName().contains(name)) {
			} else {
				sListIterator.remove();
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void loadLvSearchData(final String catalog,
			final String userType, final Handler handler, final int action) {
		headButtonSwitch(DATA_LOAD_ING);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {					
					// Common users come from getUserList; every other type comes from
					// getAppAccountList.
					if (TYPE_COMMON_USER.equals(userType)) {
						List<Account> list = ((AppContext) getApplicationContext())
								.getUserList(userType, true);
						msg.what = list.size();
						msg.obj = list;
						msg.arg1 = action;
					} else {
						List<AppAccount> list = ((AppContext) getApplicationContext())
								.getAppAccountList(userType, true);
						msg.what = list.size();
						msg.obj = list;
						msg.arg1 = action;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Results are posted only if the catalog has not changed since this load started,
				// so a late reply cannot overwrite the other catalog's list.
				if (search_catalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	private View.OnClickListener searchBtnClick(final Button btn, final String catalog) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disables the tapped button and enables the other, matching the rule set in
				// initUI.
				if(btn == btn_search_catalog_user ){
					btn_search_catalog_user.setEnabled(false);
				}else{
					btn_search_catalog_user.setEnabled(true);
				}
				
				if(btn == btn_search_catalog_appuser ){
					btn_search_catalog_appuser.setEnabled(false);
				}else{
					btn_search_catalog_appuser.setEnabled(true);
				}
				mSearchEditer.clearFocus();
				curSearchContent = mSearchEditer.getText().toString();
				search_catalog = catalog;

				// SEARCH_CATALOG_USER maps to TYPE_COMMON_USER; the app-user catalog maps to
				// TYPE_APPLICATION.
				type = (SEARCH_CATALOG_USER.equals(search_catalog)) ? TYPE_COMMON_USER
						: TYPE_APPLICATION;

				// Action 4 makes the handler replace rather than append.
				loadLvSearchData(search_catalog, type, mSearchHandler, 4);
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Ends the pull-refresh animation and stamps the current time as "yyyy-MM-dd HH:mm:ss".
	 */
	private void onLoad() {
		xListView.stopRefresh();
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(cal.getTime());
		xListView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// A pull refresh reloads with action 2, which replaces userList, and always requests the
		// common-user type.
		loadLvSearchData(search_catalog, TYPE_COMMON_USER, mSearchHandler, 2);
	}

	@Override
	public void onLoadMore() {
		// Only closes the loading state; no data is fetched.
		onLoad();
	}

}
