package droid.app.hp.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.apps.MyApp;
import droid.app.hp.bean.Account;
import droid.app.hp.ui.contacts.ContactDetailAct;
import droid.app.hp.repository.AppDetailAct;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.repository.BaseApp;
import droid.app.hp.ui.WebViewQDAct;

/**
 * 界面帮助类：提示、界面跳转、应用安装检查
 */
public class UIHelper {

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputMethodWindow(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * 显示用户详情，详情页返回时带回position(requestCode为结果请求码)
	 */
	public static void showContactDetailAct(Context context, Account user, int position, int requestCode) {
		Intent intent = new Intent(context, ContactDetailAct.class);
		intent.putExtra("user", user);
		intent.putExtra("position", position);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			// Without an Activity there is no result to deliver, so the screen is only shown.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 判断应用是否已安装
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		return getPackageInfo(context, packageName) != null;
	}

	/**
	 * 判断已安装的应用是否为最新版本(已安装版本号不低于versionCode)；未安装时返回false
	 */
	public static boolean isAppVersionNew(Context context, String packageName, int versionCode) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info != null && info.versionCode >= versionCode;
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		if (StringUtils.isEmpty(packageName)) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// contacts
	/**
	 * 显示用户详情
	 */
	public static void showContactDetailAct(Context context, Account user) {
		Intent intent = new Intent(context, ContactDetailAct.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	public static void showAccountDetail(Context context, Account user) {
		showContactDetailAct(context, user);
	}

	/**
	 * 从相册选图
	 */
	public static void startImagPick(Activity context, int requestCode) {
		context.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
	}

	/**
	 * 拍照
	 */
	public static void startImageCapture(Activity context, int requestCode) {
		context.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
	}

	// server address
	/**
	 * 设置服务器地址(ip与端口)，保存后应用访问该服务器
	 */
	public static void showServiceUrlDialog(final Activity activity, boolean cancelable) {
		final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_service_url, null);
		final EditText et_ip = (EditText) view.findViewById(R.id.et_service_ip);
		final EditText et_port = (EditText) view.findViewById(R.id.et_service_port);
		et_ip.setText(AppContext.getInstance().getServiceIp());
		et_port.setText(AppContext.getInstance().getServicePort().replace(":", ""));
		new AlertDialog.Builder(activity).setTitle("服务器地址").setView(view).setCancelable(cancelable)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String port = et_port.getText().toString().trim();
						PerferenceModel.getPM(activity).insertPreference("serviceIp", et_ip.getText().toString().trim());
						PerferenceModel.getPM(activity).insertPreference("servicePort", port.length() > 0 ? ":" + port : "");
						ToastMessage(activity, "服务器地址已保存");
					}
				}).setNegativeButton("取消", null).show();
	}

	// app repository and launching
	/**
	 * 判断应用是否已安装且版本号不低于versionCode
	 */
	public static boolean isAppInstalled(Context context, String packageName, int versionCode) {
		return isAppVersionNew(context, packageName, versionCode);
	}

	/**
	 * 显示应用详情
	 */
	public static void showAppDetail(Context context, AppOfRepository app) {
		Intent intent = new Intent(context, AppDetailAct.class);
		intent.putExtra("APP", app);
		start(context, intent);
	}

	/**
	 * 按应用类型打开应用：原生应用启动其入口界面（未安装时显示详情），网页应用用网页界面打开，服务应用打开轻应用界面
	 */
	public static void launchApp(Context context, MyApp app, String accessKey) {
		Intent intent;
		switch (app.getAppType()) {
		case NATIVE:
			intent = StringUtils.isEmpty(app.getStartInfo()) ? null : context.getPackageManager().getLaunchIntentForPackage(app.getStartInfo());
			if (intent == null) {
				ToastMessage(context, "您还未安装此应用,请先安装此应用！");
				showAppDetail(context, AppOfRepository.parseAppOfRepository(app));
				return;
			}
			intent.putExtra("area", AppContext.getArea());
			break;
		case WEB:
			intent = new Intent(context, WebViewQDAct.class);
			intent.putExtra("DATATYPE", "URL");
			intent.putExtra("TITLE", app.getAppName());
			intent.putExtra("url", app.getStartInfo());
			break;
		default:
			// 轻应用界面(quickapp.QuickAppAct)按类名启动
			intent = new Intent().setClassName(context, "droid.app.hp.quickapp.QuickAppAct");
			intent.putExtra("APP", (BaseApp) app);
			break;
		}
		intent.putExtra("access_key", accessKey);
		start(context, intent);
	}

	/**
	 * 用网页界面打开地址(dataType为"URL")
	 */
	public static void showWebView(Context context, String dataType, String title, String url) {
		Intent intent = new Intent(context, WebViewQDAct.class);
		intent.putExtra("DATATYPE", dataType);
		intent.putExtra("TITLE", title);
		intent.putExtra("url", url);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
