package droid.app.hp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import droid.app.hp.AppContext;
import droid.app.hp.bean.Account;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.ui.FragmentContainerAct;
import droid.app.hp.ui.LoadAccountInfoAct;
import droid.app.hp.ui.contacts.ContactDetailAct;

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

	// messages
	/**
	 * 把发出的消息交给消息服务发送；file为其内容的缓存文件，发送失败时该消息记为未发送
	 */
	public static void pushMsg(Context context, String msgXml, String file) {
		Intent intent = new Intent(context, MsgService.class);
		intent.putExtra(MsgService.EXTRA_XML, msgXml);
		intent.putExtra(MsgService.EXTRA_FILE, file);
		context.startService(intent);
	}

	/**
	 * 以网页显示url(dataType为"URL")
	 */
	public static void showWebView(Context context, String dataType, String title, String url) {
		// 网页界面(ui.WebViewQDAct)属于应用启动部分，按类名启动
		Intent intent = new Intent();
		intent.setClassName(context, "droid.app.hp.ui.WebViewQDAct");
		intent.putExtra("DATATYPE", dataType);
		intent.putExtra("TITLE", title);
		intent.putExtra("url", url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 显示收到的一条消息(文本、图文、图片或语音)
	 */
	public static void showRespMsg(Context context, ResponseMsg msg) {
		Intent intent = new Intent(context, FragmentContainerAct.class);
		intent.putExtra("responsemsg", msg);
		context.startActivity(intent);
	}

	// scanner
	/**
	 * 打开账号详情：由LoadAccountInfoAct按账号链接(r?a=账号)取得账号后显示
	 */
	public static void loadAccountInfo(Activity context, String account) {
		Intent intent = new Intent(context, LoadAccountInfoAct.class);
		intent.setData(Uri.parse(AppContext.getInstance().getServiceBaseAddress() + "r?a=" + Uri.encode(account)));
		context.startActivity(intent);
	}
}
