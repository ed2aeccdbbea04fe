/*
 * Shows the login screen, fills in any saved account, checks the input, and sends an encrypted
 * login request on a worker thread. onCreate reads device details, then calls initUI before
 * initData, because initData writes into views that initUI looks up. A login click runs
 * verifyData, then remberAccount, then login(getHandler()). The worker thread parses the reply,
 * stores the returned values in preferences and posts a message to the handler, which opens the
 * home screen or shows a toast and then closes the progress dialog. The shared field area is set
 * from saved state or a region pick and is sent with the request.
 */
package droid.app.hp.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.AppException;
import droid.app.hp.R;
import droid.app.hp.bean.Region;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.Des3;
import droid.app.hp.common.NetUtil;
import droid.app.hp.common.PerferenceModel;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.UpdateManager;
import droid.app.hp.home.HomeAct;
import droid.app.hp.pollingmsg.PollingService;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 
 * ClassName: LoginAct
 * 
 * @description 登录界面
 */
public class LoginAct extends Activity implements View.OnClickListener {
	// 账号
	private String useraccount;
	// 密码
	private String pwd;
	/**
	 * Filled once in onCreate and copied into the login request JSON.
	 */
	private String deviceid;
	private int deviceVersion;
	private String deviceModel;
	/**
	 * Region code sent as "area". initData fills it from AppContext, and a region pick replaces it
	 * with region.getRegi(). verifyData refuses to log in while it is empty.
	 */
	private String area = "";
	// 记住账号
	private boolean rememberme;
	private boolean autologin;
	private EditText et_username;
	private EditText et_pwd;
	private CheckBox cb_rememberme;
	private CheckBox cb_autologin;
	private Button btn_login;
	private TextView tv_area;
	private ImageView iv_setting;

	/**
	 * Created lazily by startProgressDialog and set back to null when dismissed, so null means no
	 * dialog is open.
	 */
	private ProgressDialog pd;

	/**
	 * Handled by the handler next to 1 and -1. The login thread itself only sets 1 or -1.
	 */
	private final int NET_ERROR = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// A missing autoCheckUpdate key counts as true, so the update check runs unless the
		// preference was saved as false.
		boolean autoCheckUpdate = PerferenceModel.getPM(this).getValue(
				"autoCheckUpdate", true);
		if (autoCheckUpdate) {
			// 自动检测更新。
			UpdateManager.getUpdateManager().checkAppUpdate(LoginAct.this, false);
		}
		deviceid = AppContext.getDeviceId_2();
		deviceVersion = Build.VERSION.SDK_INT;
		deviceModel = Build.MODEL;

		// Must follow initUI, because initData writes to tv_area, cb_rememberme and the edit
		// texts; in the other order those fields would still be null.
		initUI();
		initData();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		ImageView iv_logo = (ImageView) findViewById(R.id.iv_login_logo);
		if ("demo".equals("test")) {
			iv_logo.setImageResource(R.drawable.name_plt_demo);
		}
		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		cb_rememberme = (CheckBox) findViewById(R.id.cb_rememberme);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_setting.setOnClickListener(this);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_area.setOnClickListener(this);
	}

	/**
	 * 本地数据
	 */
	private void initData() {
		// These values only prefill the form, because verifyData reloads useraccount and pwd from
		// the edit texts before any request.
		useraccount = PerferenceModel.getPM(this).getValue(
				"useraccount", "");
		pwd = PerferenceModel.getPM(this).getValue(
				"pwd", "");
		rememberme = PerferenceModel.getPM(this).getValue(
				"rememberme", false);
		// The login thread writes the area back through AppContext.setArea, so a later initData
		// gets the area that was last sent.
		area = AppContext.getArea();
		tv_area.setText(area);
		cb_rememberme.setChecked(rememberme);
		// remberAccount always saves the account, but the fields are filled only when the remember
		// flag was saved as true.
		if (rememberme) {
			et_username.setText(useraccount);
			et_pwd.setText(pwd);
		}
	}

	/**
	 * 获取登录账号handler
	 * 
	 * @return
	 */
	private Handler getHandler() {
		// A Handler made without a Looper binds to the calling thread's looper. onClick runs on
		// the main thread, so handleMessage can touch views and start activities. Each login click
		// gets a new handler.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// jumpPortal saves the account again and finishes this activity, after which the
				// logged-in flag is set and PollingService is started; msg.obj is not read here.
				case 1:
					jumpPortal();
					AppContext.getInstance().setLogined(true);
					startService(new Intent(LoginAct.this, PollingService.class));
					break;

				case -1:
					// The worker's catch block stores the thrown exception in obj, so the server's
					// message text from LoginResponse.parse reaches this toast.
					Exception e = (Exception) msg.obj;
					if (e instanceof AppException) {
						((AppException) e).makeToast(LoginAct.this);
					} else {
						UIHelper.ToastMessage(LoginAct.this, e.getMessage());
					}
					break;
				case NET_ERROR:
					UIHelper.ToastMessage(LoginAct.this, "网络异常");
					break;
				}
				// Runs after every case, including unknown codes, so any message that reaches the
				// handler closes the dialog.
				stopProgressDialog();
			};
		};
	}

	/**
	 * 登录
	 */
	private void login(final Handler handler) {
		// Shown on the UI thread before the worker starts; the handler closes it.
		startProgressDialog("正在载入,请稍候...");
		new Thread() {
			public void run() {
				AppContext.setArea(area);
				Message msg = Message.obtain();
				PackageInfo pckgInfo = null;
				try {
					pckgInfo = getPackageManager().getPackageInfo(
							getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				// versionCode goes into the JSON as a quoted string, while deviceVersion goes in
				// as a bare number.
				int version = pckgInfo.versionCode;
				// JSONObject.quote escapes account and pwd and adds their quotes. The other values
				// are placed raw between literal quotes; for example, account a and pwd b give
				// {"account":"a","pwd":"b",...}.
				String reqData = "{\"account\":" + JSONObject.quote(useraccount)
						+ "," + "\"pwd\":" + JSONObject.quote(pwd) + "," + "\"deviceid\":\""
						+ deviceid + "\","
						+ "\"deviceVersion\":" + deviceVersion + ","
						+ "\"deviceModel\":\"" + deviceModel + "\","
						+ "\"version\":\"" + version + "\","
						+ "\"area\":\"" + area + "\"}";
				try {
					// 登录
					reqData = new String(android.util.Base64.encode(Des3
							.des3EncodeCBC("REPLACE_WITH_24_BYTE_KEY".getBytes(),
									"25439768".getBytes(), reqData
											.getBytes()), android.util.Base64.DEFAULT),
							"UTF-8");
					// The reply is XML, and LoginResponse.parse throws when its result is false,
					// so a rejected login goes to the catch below with the server's message.
					String resp = NetUtil.postXMLReq(AppContext.getInstance()
							.getServiceBaseAddress()
							+ "rest/client/login", reqData);
					LoginResponse respObj = LoginResponse.parse(resp, LoginAct.this);
					// Values are copied straight from the parsed reply, so a tag missing from the
					// XML stores null for its key.
					PerferenceModel.getPM(LoginAct.this).insertPreference(
							"token",
							respObj.getToken());
					PerferenceModel.getPM(LoginAct.this).insertPreference(
							"username",
							respObj.getUsername());
					PerferenceModel.getPM(LoginAct.this).insertPreference(
							"password",
							respObj.getPassword());
					PerferenceModel.getPM(LoginAct.this).insertPreference(
							"companyname",
							respObj.getCompanyname());
					String userInfo = respObj.getUserInfo();
					if ("山东".equals("test")) {
						userInfo = userInfo.substring(0, userInfo.length() - 1) + ",\"inorout\":\"" + PerferenceModel.getPM(LoginAct.this).getValue("inorout", "out") + "\"}";
					}
					PerferenceModel.getPM(LoginAct.this).insertPreference(
							"userInfo", userInfo);
					PerferenceModel.getPM(LoginAct.this).insertPreference(
							"userId", respObj.getUserId());
					// Cleared before refilling, so apps granted at an earlier login in the same
					// process do not stay in the list.
					AppContext.getInstance().getAuthedApp().clear();
					AppContext.getInstance().getAuthedApp()
							.addAll(respObj.getAppList());
					msg.obj = respObj.getResult();
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Reached from both the success path and the catch path; the handler then runs on
				// the main thread.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 登录数据校验
	 * 
	 * @return
	 */
	private View verifyData() {
		// Trimmed values go into the fields that the worker thread reads. The checks run in order
		// and only the first failure is reported; for example, if both fields are empty, only the
		// account toast appears and the focus goes to et_username.
		useraccount = et_username.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		View focusView = null;
		if (StringUtils.isEmpty(useraccount)) {
			UIHelper.ToastMessage(this, "请输入账号！");
			focusView = et_username;
		} else if (StringUtils.isEmpty(pwd)) {
			UIHelper.ToastMessage(this, "请输入密码！");
			focusView = et_pwd;
		} else if (useraccount.toLowerCase(Locale.CHINA).startsWith("dw")  && "山东".equals("test")){
			UIHelper.ToastMessage(this, "平台暂不允许登录!");
			focusView = et_username;
		} else if (StringUtils.isEmpty(area)) {
			// An empty area also opens the region picker, not only a toast.
			startSelectArea();
			UIHelper.ToastMessage(this, "请先选择您的区域！");
			focusView =  tv_area;
		}
		// null means every check passed.
		return focusView;
	}

	// 点击事件监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_area:
			startSelectArea();
			break;
		case R.id.btn_login:
			// On failure the focus moves to the offending view. Otherwise the account is saved
			// before the request, and jumpPortal saves it again after a successful login.
			View focusView = verifyData();
			if (focusView != null) {
				focusView.requestFocus();
			} else {
				remberAccount();
				login(getHandler());
			}
			break;
		case R.id.iv_setting:
			UIHelper.showServiceUrlDialog(this, false);
			break;

		default:
			break;
		}
	}

	private void startSelectArea() {
		Intent intent = new Intent(this, AreaSelectAct.class);
		// Request code 1 is the value that onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or any other request leaves area unchanged. The request uses the region
		// code, while the label shows the region's name.
		if(1== requestCode && resultCode == RESULT_OK ){
		Region region = (Region) data.getSerializableExtra("region");
		area = region.getRegi();
		tv_area.setText(region.getName());
		Log.d("Regi111on", region.getName());
		}
	}
	
	/**
	 * Uses the region list cached on AppContext. When that list is null or empty, it loads the
	 * list, caches it, and then builds the same popup that the else branch builds.
	 */
	private void showAreaPop() {
		List<Region> regionList = ((AppContext) getApplication())
				.getRegionList();
		if (regionList == null || regionList.size() == 0) {
			startProgressDialog("加载中...");
			CommonMethodInvokeUtil.loadArea(new CommonMethodInvokeUtil.InvokeCallBack() {

				@Override
				public void onSuccess(Object response) {
					stopProgressDialog();
					// Cached on the application, so the next call takes the else branch without
					// loading again.
					final List<Region> regionList = (List<Region>) response;
					((AppContext) getApplication())
							.setRegionList(regionList);
					final PPCPouMenu pop = new PPCPouMenu(LoginAct.this,
							regionList);
					pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// arg2 is the position of the clicked row, used as an index into the
							// same list that was handed to the menu.
							Region region = regionList.get(arg2);
							area = region.getRegi();
							tv_area.setText(region.getName());
							pop.dismiss();
						}
					});
					pop.showAsDropDown(tv_area);
				}

				@Override
				public void onFail(Exception ex) {
					stopProgressDialog();
					UIHelper.ToastMessage(LoginAct.this, "无法加载区域数据！");
				}
			});
		} else {
			final PPCPouMenu pop = new PPCPouMenu(LoginAct.this, regionList);
			pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Region region = regionList.get(arg2);
					area = region.getRegi();
					tv_area.setText(region.getName());
					pop.dismiss();
				}
			});
			pop.showAsDropDown(tv_area);
		}
	}

	/**
	 * 开始加载耗时对话框
	 * 
	 * @param msg
	 */
	private void startProgressDialog(String msg) {
		// An existing dialog is reused as it is, so msg takes effect only when a new dialog is
		// created.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(msg);
			pd.setCanceledOnTouchOutside(false);
		}
		pd.show();
	}

	/**
	 * 停止加载耗时对话框
	 */
	private void stopProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			// Nulling the field makes the next startProgressDialog build a new dialog that shows
			// its own message.
			pd = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps an open dialog from outliving its window when the activity is
		// destroyed.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		super.onDestroy();
	}

	/**
	 * The remember flag and the account are always saved. The password is written only when the
	 * box is checked, so an earlier saved password stays stored, but initData does not show it
	 * while the flag is false.
	 */
	private void remberAccount() {
		PerferenceModel.getPM(this).insertPreference(
				"rememberme",
				cb_rememberme.isChecked());
		PerferenceModel.getPM(this).insertPreference(
				"useraccount",
				et_username.getText().toString().trim() + "");
		if (cb_rememberme.isChecked()) {
			PerferenceModel.getPM(this).insertPreference(
					"pwd",
					et_pwd.getText().toString().trim());
		}
	}

	/**
	 * 页面跳转
	 */
	private void jumpPortal() {
		remberAccount();
		Intent intent = new Intent(this, HomeAct.class);
		// Together with finish(), this clears the back stack to HomeAct, so Back does not return
		// to the login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
};
