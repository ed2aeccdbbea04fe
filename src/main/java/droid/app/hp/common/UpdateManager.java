/*
 * Checks the server for a newer version and can download and install it. checkAppUpdate posts the
 * installed versionCode on a worker thread and passes the JSON reply to a Handler: what 1 opens
 * the notice dialog, 0 means up to date, and -1 means the check failed. Accepting the update calls
 * downloadApk, which streams the package into AppContext.APK_PATH, posts progress and then opens
 * the installer. Each checkAppUpdate call replaces the shared context field, which every later
 * dialog and intent uses.
 */
package droid.app.hp.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import droid.app.hp.AppContext;
import droid.app.hp.UrlConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 版本更新：向服务器查询最新版本，有新版本时询问是否更新，下载安装包后交给安装程序
 */
public class UpdateManager {
	/**
	 * Created on the first getUpdateManager call and reused afterwards.
	 */
	private static UpdateManager updateManager;

	private Context context;
	private ProgressDialog downloadDialog;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查新版本；showNoUpdateMsg为true时，已是最新版本或检查失败也提示
	 */
	public void checkAppUpdate(Context context, final boolean showNoUpdateMsg) {
		this.context = context;
		// If the app's own package info can't be read, the check ends silently.
		final int versionCode;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return;
		}
		// The Handler binds to the calling thread's Looper, so checkAppUpdate must be called from
		// a thread that has one, normally the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					showNoticeDialog((JSONObject) msg.obj);
				} else if (showNoUpdateMsg) {
					UIHelper.ToastMessage(UpdateManager.this.context, msg.what == 0 ? "您当前已经是最新版本" : "无法获取版本更新信息");
				}
			}
		};
		new Thread() {
			public void run() {
				// The message starts as -1 and keeps that value if the request or JSON parsing
				// throws, so the handler reports failure.
				Message msg = handler.obtainMessage(-1);
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("versionCode", String.valueOf(versionCode));
					String result = NetTool.doPost(AppContext.getInstance().getServiceBaseAddress() + UrlConfig.CHECK_NEW_VERSION, params);
					JSONObject json = new JSONObject(result);
					// If the server reports 15 and 14 is installed, the result is 1 (update); if
					// it reports 14, the result is 0.
					msg.what = json.getInt("versionCode") > versionCode ? 1 : 0;
					msg.obj = json;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showNoticeDialog(final JSONObject version) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage("发现新版本 " + version.optString("versionName") + "\n" + version.optString("updateLog"));
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk(version.optString("versionName"));
			}
		});
		// With FORCE_UPDATE, there is no later button and the dialog can't be cancelled, so
		// updating is the only way out.
		if (!UrlConfig.FORCE_UPDATE) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.setCancelable(!UrlConfig.FORCE_UPDATE);
		builder.create().show();
	}

	/**
	 * 下载安装包(进度显示在对话框中)，完成后启动安装程序
	 */
	private void downloadApk(final String versionName) {
		// The dialog can't be cancelled; only the handler dismisses it, on message 1 or -1.
		downloadDialog = new ProgressDialog(context);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setTitle("正在下载新版本");
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					downloadDialog.setProgress(msg.arg1);
					return;
				}
				downloadDialog.dismiss();
				if (msg.what == 1) {
					installApk((File) msg.obj);
				} else {
					UIHelper.ToastMessage(context, "安装包下载失败!");
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					// Without mounted external storage, the download goes straight to the failure
					// path.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						throw new Exception("sd卡未挂载!");
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(AppContext.getInstance().getServiceBaseAddress()
							+ UrlConfig.GET_PLT_DOWNLOAD_URL).openConnection();
					conn.setConnectTimeout(5 * 1000);
					// getContentLength returns -1 when the length is unknown; Math.max below keeps
					// the divisor at least 1.
					int length = conn.getContentLength();
					File dir = new File(AppContext.APK_PATH);
					dir.mkdirs();
					// The file name is the package name, then versionName, then ".apk"; for
					// version "2.1" that is the package name followed by "2.1.apk".
					File file = new File(dir, context.getPackageName() + versionName + ".apk");
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[1024];
						int len;
						long total = 0;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							total += len;
							// A progress message is sent for each chunk of up to 1 KB. For
							// example, 512 KB of 2048 KB gives 512*100/2048 = 25.
							handler.sendMessage(handler.obtainMessage(0, (int) (total * 100 / Math.max(length, 1)), 0));
						}
					} finally {
						fos.close();
						is.close();
						conn.disconnect();
					}
					handler.sendMessage(handler.obtainMessage(1, file));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * The installer is given a file Uri for the downloaded package, with FLAG_ACTIVITY_NEW_TASK
	 * set.
	 */
	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
