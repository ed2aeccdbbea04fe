/*
 * Shows the app accounts of one user type, named by the "UserType" argument, in a pull-to-refresh
 * list with a name filter and long-press unfollow. onCreateView reads the type and wires the
 * search box. onActivityCreated builds the adapter over mListData, sets the listeners and the
 * progress dialog, and starts a cached load. Loads and unsubscribes run on background threads and
 * post a Message to a Handler made on the main thread. The list handler replaces both mListData
 * and the backup copy that the search filter always restarts from.
 */
package droid.app.hp.ui.contacts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.AppAccountContanctsAdapter;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.bean.Capacity;
import droid.app.hp.bean.Result;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 联系人Fragment(重点)
 */
public class AppAccountContactsFragment extends ListFragment implements XListView.IXListViewListener {

	public static final String CONTACT_SEARCH = "CONTACT_SEARCH";
	public static final String CUR_SEARCH_CONTENT = "curSearchContent";

	private String TAG = getClass().getName();
	/****************** 节点集合 ********************/
	private View view = null;
	/**
	 * 列表
	 */
	private XListView xListView;
	private Button mSearchBtn;
	private EditText mSearchEditer;
	/**
	 * 各自的Adapter
	 */
	private AppAccountContanctsAdapter mAdapter;
	/**************** 数据集合 *****************/
	/**
	 * 用户数据
	 */
	private ArrayList<AppAccount> mListData = new ArrayList<AppAccount>();
	/**
	 * 搜索时需要备份的原始数据
	 */
	private ArrayList<AppAccount> mListDataBackup = new ArrayList<AppAccount>();
	/**
	 * 标识列表类型
	 */
	private Enum_UserType mUserType;
	private ProgressBar mProgressbar;

	/**
	 * Created in onActivityCreated; the long-press confirm shows it and the unsubscribe handler
	 * dismisses it whatever the result.
	 */
	private ProgressDialog pd;

	/** 当前搜索的联系人内容 */
	private String curSearchContent = "";

	/**
	 * Obtained in initSearch and used only to show or hide the soft keyboard as the search box
	 * gains or loses focus.
	 */
	private InputMethodManager imm;

	/**
	 * 当屏幕切换后，对Adapter中的List进行初始化
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Each resume forces a refresh load (isRefresh true), on top of the cached load started in
		// onActivityCreated; mAdapter already exists by then because onActivityCreated runs before
		// onResume.
		loadData(true, mUserType, getHandler(), 1);
	}

	/**
	 * Must run after view is inflated, because it looks the search box up inside view.
	 */
	private void initSearch() {
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mSearchEditer = (EditText) view.findViewById(R.id.search_editer);
		mSearchEditer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				// Empty text restores the whole backup list instead of filtering, so clearing the
				// box undoes any search.
				if (str == null || "".equals(str)) {
					mListData.clear();
					mListData.addAll(mListDataBackup);
					mAdapter.notifyDataSetChanged();
					return;
				}
				searchContact(str);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	
/**
	 * 搜索联系人
	 */
	private void searchContact(String content) {
		// Filtering always starts from the full backup, so the filter can widen as well as narrow;
		// e.g. backup [Anna, Bob], typing "A" keeps Anna only. The match is String.contains, so it
		// is case-sensitive, and removing through the iterator avoids a
		// ConcurrentModificationException.
		mListData.clear();
		mListData.addAll(mListDataBackup);
		Iterator<AppAccount> sListIterator = mListData.iterator();
		while (sListIterator.hasNext()) {
			AppAccount user = sListIterator.next();
			if (!user.getName().contains(content)) {
				sListIterator.remove();
			}
		}
		mAdapter.notifyDataSetChanged();
	}



	/**
	 * 创建View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		/**
		 * 加载布局
		 */
		this.view = inflater.inflate(R.layout.fragment_contancts, container, false);
		/**
		 * 通过Bundle来传递Fragment的参数
		 */
		mUserType = Enum_UserType.valueOf(getArguments().getString("UserType"));
		// Runs after inflation because it needs view; the "UserType" argument above must name an
		// Enum_UserType constant, or valueOf throws IllegalArgumentException.
		initSearch();
		return view;
	}

	/**
	 * 载入数据，这个数据可以是本地的，也可以根据网络获取
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/** 打开前后需要设置ListView的状态 **/
		xListView = (XListView) this.getListView();
		xListView.setPullRefreshEnable(true);
		// Load-more stays off, which is why onLoadMore is empty.
		xListView.setPullLoadEnable(false);

		// 当前还没有数据时加载
		if (mListData == null || mListData.size() <= 0) {

			/** 给Adapter做赋值 **/
			mAdapter = new AppAccountContanctsAdapter(this.getActivity(), mListData, R.layout.listitem_contanct);

			// The adapter holds this same mListData instance, so later in-place edits followed by
			// notifyDataSetChanged redraw the list.
			setListAdapter(mAdapter);// 如果我们直接继承自ListFragment，这个方法可以直接调用，否则需要我们自己手动

			xListView.setXListViewListener(this);
			// 设置列表项点击事件
			xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// Only application users open the service chat. position counts the list's
					// header row, so position - 1 indexes mListData.
					if (Enum_UserType.applicationUser.equals(mUserType)) {
						Log.d(AppAccountContactsFragment.this.getClass().getName() + "----->", "点击了：" + mListData.get(position - 1).getAccount());
						Intent intent = new Intent(getActivity(), ServicerCommunicateAct.class);
						intent.putExtra("droid.app.handportal.bean.AppAccount", mListData.get(position - 1));
						intent.putExtra("catagory", Capacity.CAPACITY_SERVICE);
						startActivity(intent);
					}
				}
			});
			xListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
					// Same header offset as the click handler, so position - 1 is the tapped
					// account.
					final AppAccount user = mListData.get(position - 1);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("是否删除应用账号[" + user.getName() + "]?");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							pd.setMessage("提交数据，请稍候...");
							pd.show();
							// The result comes back through a fresh unsubscribe handler, which
							// dismisses pd and reloads on success.
							unSubscibe(user, getUnSubscibeHandler());
						}
					});

					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return true;
				}
			});
			// 默认加载：从缓存加载
			loadData(false, mUserType, getHandler(), 1);

			pd = new ProgressDialog(getActivity());
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("请稍候...");
		}
	}

	/**
	 * Code 1 means the server replied and its reply parsed, whatever the Result says, and triggers
	 * a forced reload; -1 carries the exception message as a toast.
	 */
	private Handler getUnSubscibeHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg != null) {
					Result res = (Result) msg.obj;
					switch (msg.what) {
					case -1:
						UIHelper.ToastMessage(getActivity(), res.toString());
						break;
					case 1:
						loadData(true, mUserType, getHandler(), 1);
						break;
					}
				}
			}
		};
	}

	/**
	 * Posts the current user, the target account and its type to the unsubscribe URL off the main
	 * thread. Any exception becomes a Result with error code 0 and what -1.
	 */
	private void unSubscibe(final AppAccount user, final Handler handler) {
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("userMyself", AppContext.getUserAccount());
				paramters.put("userFriend", user.getAccount());
				paramters.put("type", user.getUserType().toString());
				try {
					String response = NetTool.doPost(UrlConfig.PORTAL_ACCOUNT_ATTENTION_UNSUB, paramters);
					Result res = Result.parse(response);
					msg.what = 1;
					msg.obj = res;
				} catch (Exception e) {
					e.printStackTrace();
					Result res = new Result();
					res.setErrorCode(0);
					res.setErrorMessage(e.getMessage());
					msg.what = -1;
					msg.obj = res;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 初始化Handler
	 */
	private Handler getHandler() {
		// A new handler per call, bound to the calling (main) thread. Only what 1 changes the
		// list; the -1 from a failed load falls through.
		return new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// 成功获取用户列表数据
					ArrayList<AppAccount> accounts = (ArrayList<AppAccount>) msg.obj;
					// Both lists are replaced together so the backup matches the fresh data. Any
					// text still in the search box no longer filters until it is edited again.
					mListData.clear();
					mListDataBackup.clear();
					mListData.addAll(accounts);
					mListDataBackup.addAll(mListData);
					mAdapter.notifyDataSetChanged();
					// Ends the pull-to-refresh state and stamps the header with the current time.
					onLoad();
					break;
				}
			}

		};
	}

	/**
	 * 获取数据
	 */
	private void loadData(final boolean isRefresh, final Enum_UserType userType, final Handler handler, final int pageIndex) {
		// Runs the fetch on a new thread and delivers the list as msg.obj with what 1, or null
		// with what -1 on any exception. isRefresh is passed straight through to
		// getAppAccountList; pageIndex is not read.
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				try {

					List<AppAccount> userList = ((AppContext) getActivity().getApplicationContext()).getAppAccountList(userType.toString(),
							isRefresh);
					msg.what = 1;
					msg.obj = userList;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = null;
				}
				handler.sendMessage(msg);// 执行
			}
		}.start();
	}

	/**
	 * 停止加载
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
		// Pull-down always forces a refresh load; its handler calls onLoad to stop the spinner.
		loadData(true, mUserType, getHandler(), 1);
	}

	@Override
	public void onLoadMore() {
	}


}
