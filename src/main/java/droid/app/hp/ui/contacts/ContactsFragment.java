package droid.app.hp.ui.contacts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.ContanctsAdapter;
import droid.app.hp.bean.Account;
import droid.app.hp.bean.Result;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友列表Fragment：参数"UserType"为普通用户(commonUser)，输入时过滤，下拉刷新，点击聊天，长按取消关注
 */
public class ContactsFragment extends ListFragment implements XListView.IXListViewListener {

	private View view;
	private XListView xListView;
	private EditText mSearchEditer;
	private ContanctsAdapter mAdapter;
	private ArrayList<Account> mListData = new ArrayList<Account>();
	private ArrayList<Account> mListDataBackup = new ArrayList<Account>();
	private Enum_UserType mUserType;
	private ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contancts, container, false);
		mUserType = Enum_UserType.valueOf(getArguments().getString("UserType"));
		mSearchEditer = (EditText) view.findViewById(R.id.search_editer);
		mSearchEditer.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchContact(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return view;
	}

	/**
	 * 按名称过滤，每次都从备份的完整列表开始
	 */
	private void searchContact(String content) {
		mListData.clear();
		for (Account user : mListDataBackup) {
			if (user.getName().contains(content)) {
				mListData.add(user);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		xListView = (XListView) getListView();
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		mAdapter = new ContanctsAdapter(getActivity(), mListData, R.layout.listitem_contanct);
		setListAdapter(mAdapter);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				startActivity(new Intent(getActivity(), CommunicateAct.class).putExtra("droid.app.handportal.bean.User", mListData.get(position - 1)));
			}
		});
		xListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				final Account user = mListData.get(position - 1);
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("是否删除好友[" + user.getName() + "]?")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								pd.show();
								unSubscibe(user);
							}
						}).setNegativeButton("取消", null).show();
				return true;
			}
		});
		pd = new ProgressDialog(getActivity());
		pd.setMessage("提交数据，请稍候...");
		loadData(false);
	}

	private void unSubscibe(final Account user) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what == 1) {
					loadData(true);
				} else {
					UIHelper.ToastMessage(getActivity(), msg.obj.toString());
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("userMyself", AppContext.getUserAccount());
				paramters.put("userFriend", user.getAccount());
				paramters.put("type", user.getUserType().toString());
				try {
					msg.obj = Result.parse(NetTool.doPost(UrlConfig.PORTAL_ACCOUNT_ATTENTION_UNSUB, paramters));
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadData(final boolean isRefresh) {
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				onLoad();
				if (msg.what == 1) {
					mListDataBackup.clear();
					mListDataBackup.addAll((List<Account>) msg.obj);
					searchContact(mSearchEditer.getText().toString());
				}
			}
		};
		final AppContext appContext = (AppContext) getActivity().getApplicationContext();
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					msg.obj = appContext.getUserList(mUserType.toString(), isRefresh);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
	}

	@Override
	public void onRefresh() {
		loadData(true);
	}

	@Override
	public void onLoadMore() {
	}
}
