/*
 * Shows the details of an Account passed in the Intent extra "user": name, account, info, a QR
 * code of the account and the avatar, with one button that follows or unfollows it. The button's
 * label is the state: onClick picks subscribe or unsubscribe from it, and the result handler flips
 * it, updates the friend flag and the local attention database. When AddAppAct.isSpecialAttention
 * is set, following first asks for conditions in a SearchDialog and, on success, stores an
 * AttentionAccount row built from them. Leaving through back sets a result telling the caller
 * whether the friend status changed and at which list position.
 */
package droid.app.hp.ui.contacts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.attention.AttentionDBTool;
import droid.app.hp.attention.SimpleConditionToJsonString;
import droid.app.hp.bean.Account;
import droid.app.hp.bean.AccountService;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.bean.AttentionAccount;
import droid.app.hp.bean.CustomCondition;
import droid.app.hp.bean.Result;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.EncodeQR;
import droid.app.hp.ui.QrCodeDialog;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.ui.AddAppAct;
import droid.app.hp.ui.BaseActivity;
import droid.app.hp.ui.OnSendBtnClickListener;
import droid.app.hp.ui.SearchDialog;
import droid.app.hp.ui.TabFragment;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 用户详细信息Activity
 */
public class ContactDetailAct extends BaseActivity implements View.OnClickListener {

	/******** UI相关 ********/
	private ImageView btn_back;
	/**
	 * Opens the chat screen; it is visible only for friends whose type is commonUser.
	 */
	private Button btn_more;
	private TextView tv_title;

	private ImageView qrIv;
	/** 用户头像 */
	private ImageView iv_userface;
	/** 用户姓名 */
	private TextView tv_username;
	/** 用户编号 */
	private TextView tv_useraccount;
	/** 用户个性签名 */
	private TextView tv_userinfo;
	private Button btn_addordel;

	private BitmapManager bmpManager;

	/********** 数据相关 *********/
	private Account user = null;

	/**
	 * Row index from the caller, -1 when absent, returned unchanged in backAsResult.
	 */
	private int position;
	private ProgressDialog pd;
	/**
	 * Doubles as the follow state: equal to TEXT_BTN_ACTION_ADD means not followed,
	 * TEXT_BTN_ACTION_DEL means followed.
	 */
	private String text_btn_action = "";
	private final static String TEXT_BTN_ACTION_ADD = "关注账号";
	private final static String TEXT_BTN_ACTION_DEL = "取消关注";

	/**
	 * Friend status when the screen opened, compared on exit to decide the "refresh" extra.
	 */
	private boolean oldISFriend;
	/**
	 * NET_ERROR and DATA_ERROR are sent only by loadAccountDetailInfo; getHandler's switch has no
	 * case for them.
	 */
	private final int NET_ERROR = 2;
	private final int INIT_DATA = 3;
	private final int DATA_ERROR = 4;

	/**
	 * JSON of the conditions chosen in the special-attention dialog, set before subscribe and
	 * saved into the AttentionAccount on success.
	 */
	private String attenSelectedCJons = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactdetail);// 加载布局
		/**
		 * 获取当前Activity启动时的Intent还是通过getIntent()方法获得Intent，对Intent获取它的参数没有任何影响. 1、取得发送过来的参数的封装对象(Bundle)
		 * 2、取得参数中对应key的对象信息(value) 3、提取对应的对象并转型
		 */
		// 取得获取参数的intent信息
		Intent intent = this.getIntent();
		// 取得参数的封装信息
		Bundle budle = intent.getExtras();
		// A missing bundle or "user" extra leaves user null; the toast, finish and return below
		// stop initUI from running.
		user = (Account) (budle == null ? null : budle.get("user"));
		position = intent.getIntExtra("position", -1);
		if (user == null) {
			UIHelper.ToastMessage(this, "无法加载用户信息，请重试！");
			this.finish();
			return;
		}
		// Read before any toggle so backAsResult can tell whether the status changed.
		oldISFriend = user.isMyFriend();
		// initUI must come first because initData writes into the views it binds.
		initUI();// 初始化UI绑定
		initData();// 初始化数据
	}

	private void initUI() {
		// 初绑定话UI
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_userface = (ImageView) findViewById(R.id.iv_userface);// 绑定Iamge
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_useraccount = (TextView) findViewById(R.id.tv_useraccount);
		tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
		qrIv = (ImageView) findViewById(R.id.iv_account_info_qr);

		btn_addordel = (Button) findViewById(R.id.btn_addordel);
		btn_addordel.setOnClickListener(this);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("加载详情,请稍候...");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		tv_title.setText(user.getName());// 初始化数据

		// 初始化数据
		tv_username.setText(user.getName());

		tv_useraccount.setText(user.getAccount());

		tv_userinfo.setText(user.getInfo());
		// set qr
		EncodeQR.encodeQR(qrIv, user.getAccount());
		// The dialog takes the bitmap that EncodeQR put into qrIv, so the drawable must be a
		// BitmapDrawable.
		qrIv.setOnClickListener(v -> new QrCodeDialog(this, ((BitmapDrawable) qrIv.getDrawable()).getBitmap()).show());

		// Friends see the unfollow label, others the follow label; this sets the state onClick
		// reads.
		text_btn_action = user.isMyFriend() ? TEXT_BTN_ACTION_DEL : TEXT_BTN_ACTION_ADD;
		btn_addordel.setText(text_btn_action);
		// 好友(普通用户)可以发消息
		btn_more.setVisibility(user.isMyFriend() && Enum_UserType.commonUser.equals(user.getUserType()) ? View.VISIBLE : View.GONE);

		// 初始化头像等信息
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.loading));

		String face_url = user.getIconUrl();
		// The placeholder always shows first and is replaced only when the URL is non-empty and an
		// http or https URL.
		iv_userface.setImageResource(R.drawable.loading);// 清空之前显示的照片
		// 判断URL是否有效
		if (!StringUtils.isEmpty(face_url) && URLUtil.isNetworkUrl(face_url)) {
			bmpManager.loadBitmap(face_url, iv_userface);
		}

	}

	/**
	 * 按钮点击监听 -- OnClickListener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			backAsResult();
			this.finish();
			break;
		case R.id.btn_more:
			startActivity(new Intent(this, CommunicateAct.class).putExtra("droid.app.handportal.bean.User", user));
			break;
		case R.id.btn_addordel:
			// Following one's own account is refused by comparing the account to the logged-in
			// user.
			if (user.getAccount().equals(AppContext.getUserAccount())) {
				UIHelper.ToastMessage(this, "严重鄙视加自己为好友的自恋行为(‧‧)");
				return;
			}
			// Only the special-attention path calls pd.show, but the result handler dismisses pd
			// in every case.
			pd.setMessage("提交数据，请稍候...");
			if (TEXT_BTN_ACTION_ADD.equals(text_btn_action)) {
				//如果是特别关注
				if (AddAppAct.isSpecialAttention) {
					SearchDialog searchdialog = new SearchDialog(ContactDetailAct.this,
							((AppAccount) user).getCustomAttentionConditions(), new OnSendBtnClickListener() {
								@Override
								public void onSendBtnClick(List<CustomCondition> settedConditionList) {
									pd.show();
									// Serialized before subscribe so the success handler can store
									// the chosen conditions.
									attenSelectedCJons = SimpleConditionToJsonString.conditionsToJson(settedConditionList);
									subscibe(getHandler());
								}
							},"关注");
					searchdialog.show();
				} else {
					subscibe(getHandler());
				}
			} else if (TEXT_BTN_ACTION_DEL.equals(text_btn_action)) {
				unSubscibe(getHandler());
			}
			break;
		}
	}

	/**
	 * Posts the current user, the target account and its type to the follow URL off the main
	 * thread. A parsed reply gives what 1, any exception gives what -1 with a Result holding error
	 * code 0 and the message.
	 */
	private void subscibe(final Handler handler) {
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("userMyself", AppContext.getUserAccount());
				paramters.put("userFriend", user.getAccount());
				paramters.put("type", user.getUserType().toString());
				try {
					String response = NetTool.doPost(UrlConfig.PORTAL_ACCOUNT_ATTENTION_ADD, paramters);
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

	private Handler getHandler() {

		// A new handler per call, created on the main thread, so the toasts and view updates below
		// run there.
		return new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg != null) {
					Result res = (Result) msg.obj;
					switch (msg.what) {
					case -1:
						Toast.makeText(ContactDetailAct.this, "操作失败！\n" + res.toString(), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(ContactDetailAct.this, "操作成功！", Toast.LENGTH_SHORT).show();

						// 刷新后修改文本
						text_btn_action = text_btn_action.equals(TEXT_BTN_ACTION_ADD) ? TEXT_BTN_ACTION_DEL : TEXT_BTN_ACTION_ADD;
						btn_addordel.setText(text_btn_action);
						user.setMyFriend(!text_btn_action.equals(TEXT_BTN_ACTION_ADD));
						TabFragment.setAddIsPressed(true);
						// After an unfollow, the local attention row for this account and user is
						// deleted.
						if (text_btn_action.equals(TEXT_BTN_ACTION_ADD)) {
							try {
								AttentionDBTool.delete(user.getAccount(), AppContext.getUserAccount(), ContactDetailAct.this);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						} else {
							if (AddAppAct.isSpecialAttention) {
								try {
									// Counts the user's saved attention rows; only the first two
									// get top status, e.g. with 0 or 1 saved the new row is top,
									// with 2 it is not.
									int num = AttentionDBTool.getAll(ContactDetailAct.this, AppContext.getUserAccount()).size();
									AttentionAccount aa = new AttentionAccount();
									aa.setAccount(user.getAccount());
									aa.setAccountName(user.getName());

									aa.setMyAccount(AppContext.getUserAccount());
									aa.setAllCondition(SimpleConditionToJsonString.conditionsToJson((((AppAccount) user).getCustomConditions())));
									aa.setSetCondition(attenSelectedCJons);
									// Service type, namespace, name and URL come from the
									// account's "ServiceForAttentionMsg" service entry.
									AccountService as = ((AppAccount) user).getServicesMap().get("ServiceForAttentionMsg");
									aa.setServiceType(as.getServiceType().toString());
									aa.setNameSpace(as.getNameSpace());
									aa.setServiceName(as.getServiceName());
									aa.setUrl((as.getUrl()));
									aa.setDate(new Date());
									if (num < 2) {
										aa.setTop(true);
									} else {
										aa.setTop(false);
									}
									System.out.println("ListViewAdater----->name" + aa.getServiceName());
									AttentionDBTool.add(aa, ContactDetailAct.this);
								} catch (SQLException e) {
									e.printStackTrace();
									UIHelper.ToastMessage(ContactDetailAct.this, "插入数据库失败");
								}
							}

						}

						break;
					case INIT_DATA:
						// Replaces the displayed account with the fetched detail; this case fires
						// only for messages from loadAccountDetailInfo.
						user = (Account) msg.obj;
						break;
					}
				}
			}
		};
	}

	private void unSubscibe(final Handler handler) {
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
	 * Fetches one account's details off the main thread and sends it as INIT_DATA. A JSONException
	 * sends DATA_ERROR, any other exception NET_ERROR.
	 */
	private void loadAccountDetailInfo(final Handler handler) {
		final Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("account", user.getAccount());
		paramters.put("type", user.getUserType().toString());
		new Thread() {
			public void run() {
				try {
					String result = NetTool.doPost(UrlConfig.ACCOUNT_SINGLE_DETAIL, paramters);
					Message msg = handler.obtainMessage();

					if (AddAppAct.isSpecialAttention) {
						// The single JSON object is wrapped in brackets so the list parser can
						// read it. It is parsed as AppAccount in special-attention mode and as
						// Account otherwise.
						List<AppAccount> users = AppAccount.parse("[" + result + "]");
						if (users.size() > 0) {
							msg.obj = users.get(0);
						}

					} else {
						List<Account> users = Account.parseAccount("[" + result + "]");
						if (users.size() > 0) {
							msg.obj = users.get(0);
						}
					}

					msg.what = INIT_DATA;
					handler.sendMessage(msg);
					// 如果数据不存在或者刚刚删除 -- 返回数据为空
				} catch (JSONException e) {
					handler.sendEmptyMessage(DATA_ERROR);
					// 如果网络异常或解析异常
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		backAsResult();
		super.onBackPressed();
		finish();
	}

	/**
	 * Result code 1, with "refresh" true when the friend status differs from the one at start
	 * (e.g. opened as a friend and then unfollowed), plus the current status and the caller's
	 * position.
	 */
	private void backAsResult() {
		Intent intent = new Intent(this, AddAppAct.class);
		intent.putExtra("refresh", oldISFriend != user.isMyFriend());
		intent.putExtra("is_friend", user.isMyFriend());
		intent.putExtra("position", position);
		setResult(1, intent);
	}

}
