/*
 * Runs server requests off the UI thread and reports each result through an InvokeCallBack. Each
 * public method creates a Handler, then starts a Thread that posts form parameters with
 * NetTool.doPost. Except for defaultHttpInvoke, the target is a path under the service base
 * address, and an error response becomes a thrown exception. The thread then sends one Message
 * whose what code and obj or Bundle carry the outcome back to the Handler, which calls onSuccess
 * or onFail. The no-argument Handler binds to the calling thread's Looper, so these methods must
 * be called from a thread that has one, and the callbacks run there. addUserApp and loadApps also
 * write the server's answer into the local app table through the shared static database helper.
 */
package droid.app.hp.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import droid.app.hp.AppContext;
import droid.app.hp.apps.MyApp;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.bean.Region;
import droid.app.hp.common.db.DatabaseHelper;
import droid.app.hp.home.task.AppUse;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.repository.BaseApp;
import droid.app.hp.repository.Category;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommonMethodInvokeUtil {

	/**
	 * Shared by every caller: it is created once, keeping the first context and message, until
	 * stopProgressDialog clears it.
	 */
	private static ProgressDialog pd;
	/**
	 * Read once when the class is first loaded, so AppContext.getInstance() must already return a
	 * working instance by then.
	 */
	private static DatabaseHelper mDataBaseHelper = AppContext.getInstance().getDataBaseHelper();

	/**
	 * The onSuccess payload depends on the method: an access key String, an empty String, a List
	 * of Region, a List of MyApp, the raw response String, or an AppUse.
	 */
	public interface InvokeCallBack {
		public void onSuccess(Object data);

		public void onFail(Exception e);

	}

	/**
	 * Asks the server for an access key for the given app.
	 */
	public static void invokeAppUse(final Context context, final String appId, final String publicstate, final String appType, final String appEn,
			final String appVersion,

			final InvokeCallBack callBack) {

		final Handler handlerAppUse = new Handler() {
			public void handleMessage(Message msg) {
				// The worker sets what to 1 with the key in obj, 0 when the response has no usable
				// access_key, or -1 with the caught exception in obj.
				if (msg.what > 0) {
					String access_key = (String) msg.obj;

					callBack.onSuccess(access_key);
				} else if (msg.what == 0) {
					callBack.onFail(new Exception("无法验证应用权限！"));
				} else {
					Exception e = (Exception) msg.obj;
					callBack.onFail(e);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = handlerAppUse.obtainMessage();
				try {
					String deviceid = AppContext.getDeviceId_2();
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("area", AppContext.getArea());
					paramters.put("token", AppContext.getToken());
					paramters.put("appVersion", appVersion);
					paramters.put("appType", appType);
					paramters.put("appId", appId);
					paramters.put("appEN", appEn);
					paramters.put("publicstate", publicstate);
					paramters.put("terminalId", deviceid);

					// Parameters go out as form fields; AppContext supplies area, token and
					// terminal id at the moment the thread runs.
					String result = NetTool.doPost(AppContext.getInstance().getServiceBaseAddress() + "rest/client/app/use", paramters);

					Log.d("result", "result=" + result);

					// Turning a server error into an exception routes it through the catch block,
					// so its message reaches onFail with what set to -1.
					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}
					JSONObject json = new JSONObject(result);
					// isNull is true both when the key is absent and when it holds JSON null;
					// either case yields what 0 and a fixed permission message.
					if(!json.isNull("access_key")){
						String access_key = json.getString("access_key");
						msg.what = 1;
						msg.obj = access_key;
					}else {
						msg.what = 0;
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}

				// Sent after the try/catch, so each call delivers exactly one message to the
				// handler.
				handlerAppUse.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Registers the app for the user on the server, then stores it locally whatever the outcome:
	 * sync state '1' on success, '0' on failure, before calling the callback.
	 */
	public static void addUserApp(final Context context, final BaseApp app, final InvokeCallBack callBack) {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				BaseApp app = (BaseApp) data.get("app");

				// Undoes the add to the downloading list made at the start of the worker thread;
				// this runs for both outcomes.
				if (AppContext.getInstance().getDownloadingApps().contains(app)) {
					AppContext.getInstance().getDownloadingApps().remove(app);
				}
				List<BaseApp> localapps = mDataBaseHelper.getLocalApp();
				// Area and user are set first because the matching loop below compares the stored
				// rows against these values on app.
				app.setArea(AppContext.getArea());
				app.setUser(AppContext.getUserAccount());
				Log.d("CommonMethodInvokeUtil------------->", "baseapp="+app);
				Log.d("CommonMethodInvokeUtil------------->", "getArea="+AppContext.getArea()+"  AppContext.getUserAccount()="+AppContext.getUserAccount());
				switch (msg.what) {
				case -1:
					app.setSyncState('0');
					try {
						// Rows match on app id, area and user. The loop does not break, so the
						// last match wins: if rows 2 and 5 both match, index ends at 5.
						int index = -1;
						for (int i = 0; i < localapps.size(); i++) {
							if (localapps.get(i).getAppId().equals(app.getAppId()) && app.getArea().equals(localapps.get(i).getArea()) && app.getUser().equals(localapps.get(i).getUser())) {
								index = i;
							}
						}
						// An existing row keeps its identity and only gets its sync state, owner
						// and version fields refreshed; otherwise the incoming app is inserted as
						// a new row.
						if (index != -1) {
							BaseApp local = localapps.get(index);
							local.setSyncState('0');
							local.setVersionCode(app.getVersionCode());
							local.setArea(AppContext.getArea());
							local.setUser(AppContext.getUserAccount());
							local.setVersion(app.getVersion());
							local.setVersionCode(app.getVersionCode());
							local.setForceUpdate(app.getForceUpdate());
							local.setForceUpdateVersion(app.getForceUpdateVersion());
							mDataBaseHelper.getBaseAppDao().update(local);
						} else {
							mDataBaseHelper.getBaseAppDao().create(app);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// The exception was put under "error" by the worker thread's catch block.
					Exception e = (Exception) data.getSerializable("error");
					callBack.onFail(e);
					break;
				case 1:
					app.setSyncState('1');
					try {
						int index = -1;
						for (int i = 0; i < localapps.size(); i++) {
							if (localapps.get(i).getAppId().equals(app.getAppId()) && app.getArea().equals(localapps.get(i).getArea()) && app.getUser().equals(localapps.get(i).getUser())) {
								index = i;
							}
						}
						// On success the stored row is also marked latest, unlike the failure
						// branch, which leaves that flag unchanged.
						if (index != -1) {
							BaseApp local = localapps.get(index);
							local.setLatest(true);
							local.setSyncState('1');
							local.setArea(AppContext.getArea());
							local.setUser(AppContext.getUserAccount());
							local.setVersion(app.getVersion());
							local.setVersionCode(app.getVersionCode());
							local.setForceUpdate(app.getForceUpdate());
							local.setForceUpdateVersion(app.getForceUpdateVersion());
							mDataBaseHelper.getBaseAppDao().update(local);
						} else {
							app.setLatest(true);
							mDataBaseHelper.getBaseAppDao().create(app);
						}
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					if (BaseApp.APP_TYPE.NATIVE.equals(app.getAppType())) {
						// Watched for its removal from the device (BootReceiver).
						AppContext.getInstance().getRemoveApps().put(app.getStartInfo(), AppOfRepository.parseAppOfRepository(app));
					}
					// Success carries no data; callers get an empty string.
					callBack.onSuccess("");
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				// Added before the request so that other code can see the app as in progress until
				// the handler removes it.
				AppContext.getInstance().getDownloadingApps().add(app);
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putSerializable("app", app);
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("app", app.getAppId());
					// The version is sent as the decimal text of the numeric version code, not the
					// version name.
					paramters.put("version", String.valueOf(app.getVersionCode()));
					paramters.put("type", app.getAppType().name());
					paramters.put("category", app.getCategory());
					paramters.put("token", AppContext.getToken());
					paramters.put("area", AppContext.getArea());
					paramters.put("terminalId", AppContext.getDeviceId_2());

					String result = NetTool.doPost(AppContext.getInstance().getServiceBaseAddress() + "rest/client/userApp/add", paramters);
					Log.v("mLog", "...." + AppContext.getInstance().getServiceBaseAddress() + "rest/client/userApp/add");
					Log.d("result", "AppDetail result=" + result);
					// The token is masked as "***" in this log line, while the other fields appear
					// in plain text.
					Log.v("mLog", app.getAppId() + "," + "2:" + app.getVersionCode() + "," + "3:" + app.getAppType().name() + ",4:" + app.getCategory() + ",5:" + "***"
							+ ",6:" + AppContext.getArea() + ",7:" + AppContext.getDeviceId_2());

					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					b.putSerializable("error", e);
				}
				// The bundle with the app is attached in both outcomes, because the handler reads
				// "app" before it branches on what.
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Fetches the list of login areas; the request carries no parameters and needs no token.
	 */
	public static void loadArea(final InvokeCallBack callBack) {

		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					Exception e = (Exception) msg.obj;
					callBack.onFail(e);

					break;
				case 1:
					List<Region> regionList = (List<Region>) msg.obj;

					callBack.onSuccess(regionList);
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Map<String, String> paramters = new HashMap<String, String>();

					String result = NetTool.doPost(AppContext.getInstance().getServiceBaseAddress() + "rest/client/login/area/list", paramters);
					Log.d("result", "result=" + result);

					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}

					// obj is assigned before what, so if Region.parse throws, the catch replaces
					// both with -1 and the exception.
					msg.obj = Region.parse(result);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Tells the server to end this device's session for the current area and token; on success the
	 * callback receives an empty string.
	 */
	public static void logoff(final InvokeCallBack callBack) {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					Exception e = (Exception) msg.obj;
					callBack.onFail(e);

					break;
				case 1:
					// Whatever the worker parsed into obj is ignored here.
					callBack.onSuccess("");
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Map<String, String> paramters = new HashMap<String, String>();

					paramters.put("area", AppContext.getArea());
					paramters.put("token", AppContext.getToken());
					paramters.put("deviceId", AppContext.getDeviceId_2());

					String result = NetTool.doPost(AppContext.getInstance().getServiceBaseAddress() + "rest/client/logoff", paramters);
					Log.d("result", "result=" + result);

					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}

					msg.obj = Region.parse(result);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Fetches the user's app list for the default category and current area, merges it into the
	 * local table, then hands the list to the callback.
	 */
	public static void loadApps(final InvokeCallBack callBack) {

		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// The worker only ever sets 1 or -1, so this branch means success.
				if (msg.what >= 0) {
					// 更新App数据
					List<MyApp> gList = (List<MyApp>) msg.obj;
					DatabaseHelper mDataBaseHelper = AppContext.getInstance().getDataBaseHelper();
					List<BaseApp> localapps = mDataBaseHelper.getLocalApp();
					for (MyApp app : gList) {
						// Each MyApp is a BaseApp, so the edits below change the objects in gList
						// that the callback later receives.
						BaseApp baseApp = app;
						try {
							baseApp.setArea(AppContext.getArea());
							baseApp.setUser(AppContext.getUserAccount());
							baseApp.setSyncState('1');
							int index = -1;
							for (int i = 0; i < localapps.size(); i++) {
								BaseApp local = localapps.get(i);
								// Matching uses the current account and area from AppContext; as
								// in addUserApp, the last matching row wins.
								if (local.getAppId().equals(baseApp.getAppId()) && AppContext.getUserAccount().equals(local.getUser()) && AppContext.getArea().equals(local.getArea())) {
									index = i;
								}
							}
							if (index != -1) {
								BaseApp local = localapps.get(index);
								if (BaseApp.APP_TYPE.NATIVE.equals(baseApp.getAppType())) {
									// For native apps whose installed copy is older than the
									// server's version, both the stored row and the returned
									// object are marked not latest.
									if (!UIHelper.isAppVersionNew(AppContext.getInstance(), baseApp.getStartInfo(), baseApp.getVersionCode())) {
										local.setLatest(false);
										baseApp.setLatest(false);
									}
								}
								local.setSyncState('1');
								local.setArea(AppContext.getArea());
								local.setUser(AppContext.getUserAccount());
								// Version and force-update fields are copied from the server's
								// entry, so the stored row follows the server even when marked not
								// latest.
								local.setVersion(app.getVersion());
								local.setVersionCode(app.getVersionCode());
								local.setForceUpdate(app.getForceUpdate());
								local.setForceUpdateVersion(app.getForceUpdateVersion());
								mDataBaseHelper.getBaseAppDao().update(local);
							} else {
								// New apps are inserted with the area, user and sync state '1' set
								// above.
								mDataBaseHelper.getBaseAppDao().create(baseApp);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}

					callBack.onSuccess(gList);
				} else {
					Exception e = (Exception) msg.obj;
					callBack.onFail(e);
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("business", Category.getDefaultInstance().getName_en());
					paramters.put("area", AppContext.getArea());
					paramters.put("token", AppContext.getToken());
					// The type field is sent empty.
					paramters.put("type", "");
					String result = NetTool.doPost(AppContext.getInstance().getServiceBaseAddress() + "rest/client/userApp/list", paramters);
					Log.d("result", "result=" + result);

					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}

					// The parse also receives the app context's authorised-app data along with the
					// raw response.
					msg.obj = MyApp.parse(result, AppContext.getInstance().getAuthedApp());
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Posts to the given full URL with the caller's parameters and returns the raw response
	 * string. It does not check for an error response, so callers must detect server errors in the
	 * body themselves.
	 */
	public static void defaultHttpInvoke(final String url, final Map<String, String> params, final InvokeCallBack callBack) {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					Exception e = (Exception) msg.obj;
					callBack.onFail(e);
					break;
				case 1:
					callBack.onSuccess(msg.obj);
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// Only network or I/O exceptions reach onFail here; any reply body, including
					// an error payload, counts as success.
					String result = NetTool.doPost(url, params);
					Log.d("result", "result=" + result);
					msg.obj = result;
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Resolves an app by id into an AppUse for the current user and device, sending both the
	 * device id and the SIM subscriber id.
	 */
	public static void invokeAppUseByAppid(final Context context, final String appId, final InvokeCallBack callBack) {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what is only ever 1 or -1, so every non-positive value is treated as failure
				// with an exception in obj.
				if (msg.what > 0) {
					AppUse appuse = (AppUse) msg.obj;
					callBack.onSuccess(appuse);
				} else {
					Exception e = (Exception) msg.obj;
					callBack.onFail(e);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					String deviceid = AppContext.getDeviceId_2();
					// getSubscriberId needs phone-state permission; a SecurityException is caught
					// below and passed to onFail.
					String imsi = tm.getSubscriberId();
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("area", AppContext.getArea());
					paramters.put("token", AppContext.getToken());
					paramters.put("appId", appId);
					paramters.put("terminalId", deviceid);
					paramters.put("imsi", imsi);
					String result = NetTool.doPost(AppContext.getInstance().getServiceBaseAddress() + "rest/client/app/usebyid", paramters);
					Log.d("result", "result=" + result);
					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}
					AppUse appUse = AppUse.parse(result);
					// A missing result or an app without a type is treated as a refused permission
					// and fails with a fixed message.
					if (appUse == null || appUse.getApp().getAppType() == null) {
						throw new Exception("无法验证应用权限!");
					}
					msg.what = 1;
					msg.obj = appUse;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same flow as invokeAppUseByAppid, but the app is looked up by its English name through the
	 * usebyEnName endpoint.
	 */
	public static void invokeAppUseByAppEnName(final Context context, final String appEnName, final InvokeCallBack callBack) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what > 0) {
					AppUse appuse = (AppUse) msg.obj;
					callBack.onSuccess(appuse);
				} else {
					Exception e = (Exception) msg.obj;
					callBack.onFail(e);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					String deviceid = AppContext.getDeviceId_2();
					String imsi = tm.getSubscriberId();
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("area", AppContext.getArea());
					paramters.put("token", AppContext.getToken());
					paramters.put("appEnName", appEnName);
					paramters.put("terminalId", deviceid);
					paramters.put("imsi", imsi);
					String result = NetTool.doPost(AppContext.getInstance().getServiceBaseAddress() + "rest/client/app/usebyEnName", paramters);
					Log.d("result", "result=" + result);
					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}
					AppUse appUse = AppUse.parse(result);
					if (appUse == null || appUse.getApp().getAppType() == null) {
						throw new Exception("无法验证应用权限!");
					}
					msg.what = 1;
					msg.obj = appUse;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 开启的进度条 */
	private static void startProgressDialog(Context context, String msg) {
		// Only the first call builds the dialog, so later calls show it again with the original
		// context and message.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(msg);
		}
		pd.show();
	}

	/** 关闭进度条 */
	private void stopProgressDialog() {
		// Clearing the field lets the next startProgressDialog build a new dialog with a fresh
		// context and message.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

}
