/*
 * Downloads an app package in the background and reports progress in a status-bar notification.
 * Each start command reads a BaseApp from the intent, adds it to the application's downloading
 * set, posts an ongoing notification and starts a worker thread. That thread streams the file into
 * AppContext.APK_PATH and refreshes the notification every five percent. The outcome goes to
 * mHandler as message 1 (failure) or 2 (success), which removes the app from the downloading set,
 * updates the notification or shows a toast, and broadcasts ACTION_DOWNLOAD_OVER. On success the
 * worker also opens the package installer itself, and a STOP_DOWNLOAD broadcast cancels all
 * notifications and stops the service.
 */
package droid.app.hp.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.repository.BaseApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class DownloadService extends Service {

	/**
	 * 下载完毕后的广播action
	 */
	public static final String ACTION_DOWNLOAD_OVER = "ACTION_DOWNLOAD_OVER";

	private NotificationManager myNotiManage;
	/**
	 * Shared by the worker thread and mHandler; each progress step and the final success replace
	 * it with a rebuilt copy.
	 */
	private Notification myNotification;
	/**
	 * Written by the worker thread before it sends the success message, so mHandler can read it
	 * when it builds the install intent.
	 */
	private File file;
	/**
	 * Incremented on every start command so each download posts and updates its own notification
	 * id.
	 */
	private int id = 0;
	private String url, apkName, appName;
	private StopSelfReceiver stopSelfReceiver;

	@Override
	public IBinder onBind(Intent arg0) {
		System.out.println("Service onBind");
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {  
		// For example, the first start uses notification id 1 and the second uses id 2.
		id++;
		Log.d("DownloadService", "onStartCommand" + this);

		IntentFilter filter = new IntentFilter("STOP_DOWNLOAD");
		if (stopSelfReceiver == null)
			stopSelfReceiver = new StopSelfReceiver();
		registerReceiver(stopSelfReceiver, filter);
		// The intent must carry a serializable BaseApp under "APP". The file is named from the app
		// name plus version, so "Foo" and "1.2" give "Foo1.2.apk".
		BaseApp app = (BaseApp) intent.getSerializableExtra("APP");
		String[] s = app.getDownloadUrl().split("/");
		String s1 = s[s.length - 1];
		Log.d("==========", "app" + app.getPublicState());

		String apkName = app.getAppName() + app.getVersion() + ".apk";
		appName = app.getAppName();
		url = app.getDownloadUrl();
		downLoadApk(url, apkName, appName, id, app);
		// The system will not recreate the service with a null intent after killing it, so the
		// "APP" lookup above always has an intent.
		return START_NOT_STICKY;  
	}  

	public void onDestroy() {
		// Clears the progress notifications of every download this instance started, not just the
		// latest one.
		if (myNotiManage != null)
			myNotiManage.cancelAll();
		if (stopSelfReceiver != null) {
			unregisterReceiver(stopSelfReceiver);
			stopSelfReceiver = null;
		}
		super.onDestroy();
	}

	// 从服务器获取文件
	public File getFileFromServer(int id, String path, String apkname,
			String appname) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = null;
			InputStream is = null;
			// 最终输出的文件
			File file = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			BufferedInputStream bis = null;
			try {
				url = new URL(path);
				URLConnection conn = null;
				//HTTPS share same methods  getConnectTimeout,setConnectTimeout
				if(path.startsWith("https")){
					conn = (HttpsURLConnection) url.openConnection();  
				} else {
					conn = (HttpURLConnection) url.openConnection();  
				}
				// Only the connect phase has a limit; reads that stall have no timeout here.
				conn.setConnectTimeout(5 * 1000);
				// 获取到文件的大小
				int length = conn.getContentLength();
				is = conn.getInputStream();
				String docpath = AppContext.APK_PATH;
				File filepath = new File(docpath);
				if (!filepath.exists())
					filepath.mkdirs();
				file = new File(docpath, apkname);
				if (!file.exists())
					file.createNewFile();
				// An existing file with the same name is overwritten from the start.
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);
				bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len = 0;
				// 当前下载的百分比
				int download_precent = 0;
				long currentTotalSize = 0;
				while ((len = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
					currentTotalSize += len;
					// With a length of 200000, after 10240 bytes this gives 5, which is 5 above 0,
					// so the notification shows "5%".
					int percent = (int) (((double) currentTotalSize / length) * 100);
					// Redrawing only on steps of at least five points limits notification updates
					// to about twenty per download.
					if ((percent - download_precent) >= 5) {
						download_precent = percent;
						// recoverBuilder keeps the icon, flags and content view of the current
						// notification and changes only the title, text and tap intent.
						myNotification = Notification.Builder.recoverBuilder(this, myNotification).setContentTitle("[" + appname
								+ "]" + "正在下载").setContentText(download_precent + "%")
								.setContentIntent(myNotification.contentIntent).build();
						myNotiManage.notify(id, myNotification);// 显示通知
					}
				}
				bos.flush();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Both failures are rethrown as a plain Exception with a message. The worker
				// thread treats any exception the same way.
				throw new Exception("不正确的URL!");
			} catch (IOException e) {
				e.printStackTrace();
				throw new Exception("文件不存在或暂时无法读取!");
			} finally {
				if (bis != null)
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (bos != null)
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			return file;
		} else {
			// When no external storage is mounted, nothing is downloaded.
			throw new Exception("sd卡未挂载!");
		}
	}

	/**
	 * Created with no looper argument, so it runs on the thread that builds the service (the main
	 * thread). Message.what is 1 for failure and 2 for success, arg1 is the notification id and
	 * obj is the BaseApp.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseApp app = (BaseApp) msg.obj;
			if (((AppContext) getApplication()).getDownloadingApps().contains(
					app)) {
				((AppContext) getApplication()).getDownloadingApps().remove(app);
			}
			boolean isSuccess = true;
			Intent downoverIntent = new Intent(ACTION_DOWNLOAD_OVER);
			switch (msg.what) {// 表明文件下载失败
			case 1: {
				isSuccess = false;
				UIHelper.ToastMessage(getApplicationContext(), "安装包下载失败!");
				break;
			}
			case 2: {
				// 表明文件下载成功，
				

				// 点击通知，自动安装文件，先得到文件Uri
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				// 设置intent的Data和Type属性
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				// invoke a standard Intent for the Packageinstaller
				myNotification.contentIntent = PendingIntent.getActivity(
						DownloadService.this, 0, intent, 0);
				myNotification = Notification.Builder.recoverBuilder(DownloadService.this, myNotification).setContentTitle("["+app.getAppName()+"]"
						+ "下载完成").setContentText("点击通知栏开始安装")
						.setContentIntent(myNotification.contentIntent).build();
				// Assigning the flags drops FLAG_ONGOING_EVENT, so the user can dismiss the
				// notification and it clears itself when tapped.
				myNotification.flags = Notification.FLAG_AUTO_CANCEL;
				myNotification.defaults = Notification.DEFAULT_VIBRATE;
				// Uses the same id as the progress notification, so it replaces that notification
				// instead of adding another.
				myNotiManage.notify(msg.arg1, myNotification);
				UIHelper.ToastMessage(getApplicationContext(), "安装包下载完成!");
				break;
			}
			}
			downoverIntent.putExtra("ISSUCCESS", isSuccess);
			downoverIntent.putExtra("app", (BaseApp) msg.obj);
			downoverIntent.setPackage(DownloadService.this
					.getApplicationContext().getPackageName());
			getApplicationContext().sendBroadcast(downoverIntent);
		}
	};

	// 下载apk，利用通知更新进度
	protected void downLoadApk(final String url, final String apkName,
			final String appName, final int id, final BaseApp app) {
		((AppContext) getApplication()).getDownloadingApps().add(app);
		// The app has just been added to the application's downloading set. mHandler removes it
		// again on either outcome.
		Log.d("----", "downLoadApk");
		myNotification = new Notification(R.drawable.xlistview_arrow, "["
				+ appName + "]" + " 正在下载...", System.currentTimeMillis());
		myNotification.icon = R.drawable.xlistview_arrow;
		// Ongoing, so the user cannot swipe the notification away while the download runs.
		myNotification.flags = Notification.FLAG_ONGOING_EVENT;
		myNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification);
		myNotification.contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, Notification.class), 0);
		// 生成通知
		myNotiManage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		myNotiManage.notify(id, myNotification);

		// The network and file work runs off the main thread, and results return only through
		// mHandler.
		new Thread() {
			public void run() {
				Message mess = Message.obtain();
				mess.arg1 = id;
				try {
					file = getFileFromServer(id, url, apkName, appName);
					if (file == null)
						throw new Exception("安装包下载失败!");
					mess.obj = app;
					mess.what = 2;
					// Posted before installApk runs, so the completion notification and broadcast
					// are queued while the installer is also started directly from this thread.
					mHandler.sendMessage(mess);
					installApk(file, app, id);
				} catch (Exception e) {
					e.printStackTrace();
					// Removes the progress notification before mHandler shows the failure toast.
					myNotiManage.cancel(id);
					mess.what = 1;
					mess.obj = app;
					mHandler.sendMessage(mess);
				}
			}

		}.start();
	}

	// 安装一个新的apk文件
	protected void installApk(File file, BaseApp app, int id) {
		if (file != null) {
			// Cancels the progress notification. The app is then stored in getForInstallApps,
			// keyed by its start info, before the installer activity starts.
			myNotiManage.cancel(id);
			((AppContext) getApplication()).getForInstallApps().put(
					app.getStartInfo(), app);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// 设置intent的Data和Type属性
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// invoke a standard Intent for the Packageinstaller
			startActivity(intent);
		}
	}

	private class StopSelfReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent i) {
			// Cancels every notification and stops the service. onDestroy then unregisters this
			// receiver.
			if (i.getAction().equals("STOP_DOWNLOAD")) {
				myNotiManage.cancelAll();
				stopSelf();
			}
		}

	}
}
