/*
 * Receives app-launch requests and system package broadcasts, and keeps the user's app list in
 * step with them. The two launch actions look up an app record, either by id or by English name,
 * through CommonMethodInvokeUtil. They add the current user to the caller's parameters and then
 * start a native package, a WebViewQDAct page or a QuickAppAct screen, depending on the app type.
 * Package added and removed broadcasts are matched against pending maps in AppContext, re-sent
 * inside this app as PACKAGE_INSTALLED or PACKAGE_REMOVED, and reported to the server. A removal's
 * server result reaches the Handler, which updates the local database. mContext and
 * mDataBaseHelper are reset on every onReceive and read later by these asynchronous callbacks.
 */
package droid.app.hp.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import droid.app.hp.AppContext;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.common.AppInfoTool;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.PerferenceModel;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.db.DatabaseHelper;
import droid.app.hp.home.task.AppUse;
import droid.app.hp.quickapp.QuickAppAct;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.repository.BaseApp;
import droid.app.hp.ui.WebViewQDAct;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BootReceiver extends BroadcastReceiver {
	/**
	 * Action strings for the broadcasts this receiver sends back into its own package after a
	 * tracked install or removal.
	 */
	public final static String ACTION_INVOKEAPP = "ACTION_INVOKEAPP";
	public final static String PACKAGE_REMOVED = "PACKAGE_REMOVED";
	public final static String PACKAGE_INSTALLED = "PACKAGE_INSTALLED";
	/**
	 * Handler message codes: positive values mean the server call succeeded and negative values
	 * mean it failed.
	 */
	private static final int SUCCEED_ADDED_APP = 1;
	private static final int FAIELD_ADDED_APP = -1;
	private static final int SUCCEED_REMOVED_APP = 2;
	private static final int FAIELD_REMOVEED_APP = -2;

	/**
	 * Overwritten on every broadcast, so a callback that finishes late uses the context of the
	 * most recent onReceive.
	 */
	private Context mContext;
	private DatabaseHelper mDataBaseHelper;
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Fetched again on each broadcast because the Handler reads this field later to read and
		// write app rows.
		mDataBaseHelper = AppContext.getInstance().getDataBaseHelper();
		final AppContext appContext = AppContext.getInstance();
		mContext = context;
		
		// The action checks below are separate ifs, not else-ifs, so each incoming action is
		// tested against every branch.
		if("ACTION_INVOKEAPP_BY_ID".equalsIgnoreCase(intent.getAction())){
			// 获取传递的应用ID
			String appId = intent.getStringExtra("appid");

			// 获取传递的参数数据
			final ArrayList<String> datas1;
			// A missing "data" extra becomes an empty list, so the user entry can still be
			// appended and passed on.
			if (intent.getStringArrayListExtra("data") == null) {
				datas1 = new ArrayList<String>();
			} else {
				datas1 = intent.getStringArrayListExtra("data");
			}
			// 添加userId
			if (datas1 != null) {
				// The current userId, or an empty string if none is stored, is added as
				// "user=<id>", so the list always holds at least one entry from here on.
				datas1.add("user="
						+ PerferenceModel.getPM(mContext).getValue("userId", ""));
			}
			
			// 获取需要跳转应用的模块名
			final String action = intent.getStringExtra("action");
			// The launch happens in the callback once the app record is resolved; a failed lookup
			// only shows the exception message as a toast.
			CommonMethodInvokeUtil.invokeAppUseByAppid(mContext, appId,
					new CommonMethodInvokeUtil.InvokeCallBack() {

						@Override
						public void onSuccess(Object response) {
							AppUse appUse = (AppUse) response;
							BaseApp baseApp = appUse.getApp();
							switch (baseApp.getAppType()) {
							case NATIVE:
								// The first choice is the caller's requested action, sent with the
								// default category to the app's package, which is taken from
								// startInfo.
								if (AppInfoTool.haveAction(mContext,
										baseApp.getStartInfo(), action)) {
									Intent intent = new Intent(action);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setPackage(appUse.getApp().getStartInfo());
									// 传递的参数
									intent.putStringArrayListExtra("data", datas1);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
								} else{
									PackageInfo packageInfo = null;
									String packageName;
									// A package that is not installed opens its repository detail
									// page with added=false, so the user can install it from
									// there.
									boolean flag = UIHelper.isAppInstalled(mContext,baseApp.getStartInfo());
									if(!flag){
										UIHelper.ToastMessage(mContext, "您还未安装此应用,请先安装此应用！");
										AppOfRepository appOfRepository = AppOfRepository.parseAppOfRepository(appUse.getApp());
										appOfRepository.setAdded(false);
										UIHelper.showAppDetail(mContext, appOfRepository);
									}else{
										try {
											packageName = appUse.getApp().getStartInfo();
											// An empty package name leaves packageInfo null, which
											// ends in the same "not installed" toast as a lookup
											// failure.
											if (!StringUtils.isEmpty(packageName)) {
												packageInfo = mContext.getPackageManager().getPackageInfo(
														packageName, 0);
											}
										} catch (PackageManager.NameNotFoundException e) {
											e.printStackTrace();
										}
										if (packageInfo == null) {
											UIHelper.ToastMessage(mContext, "您还未安装此应用,请先至应用仓库获取此应用！");
										} else {
											
											// This looks for a MAIN activity with the default
											// category inside the package, and the first match
											// becomes the explicit component.
											Intent it = new Intent(Intent.ACTION_MAIN);
									    	it.addCategory(Intent.CATEGORY_DEFAULT);
									    	it.setPackage(packageInfo.packageName);
									    	
									    	PackageManager pm = mContext.getPackageManager();
									    	List<ResolveInfo> resolveInfos = pm.queryIntentActivities(it, 0);
									    	// With no MAIN entry the platform's own entry action
									    	// is tried; if that also resolves nothing, a toast is
									    	// shown and onSuccess returns without launching.
									    	if(resolveInfos.size() <= 0){
									    		// 没有 MAIN 入口时改用平台规范的入口
									    		it = new Intent("com.inspur.zsyw.APP");
										    	it.addCategory(Intent.CATEGORY_DEFAULT);
										    	it.setPackage(packageInfo.packageName);
										    	pm = mContext.getPackageManager();
										    	resolveInfos = pm.queryIntentActivities(it, 0);
										    	if(resolveInfos.size() <= 0){
										    		UIHelper.ToastMessage(mContext, "您的应用不符合平台规范,请先至应用仓库获取平台应用！");
										    		return;
										    	}
									    	}
									    	
									    	// Only the first resolved activity is used when
									    	// several match.
									    	ResolveInfo resolveInfo = resolveInfos.iterator().next();
											if(resolveInfo != null){
												String activityPackageName = resolveInfo.activityInfo.packageName;
												String className = resolveInfo.activityInfo.name;
												android.util.Log.d("------>", "activityPackageName="+activityPackageName+",className="+className);
												ComponentName componentName = new ComponentName(activityPackageName,className);
												it.setComponent(componentName);
												// 传递的参数
												it.putStringArrayListExtra("data", datas1);
												// NEW_TASK is required because the activity is
												// started from a receiver context that is not an
												// Activity.
												it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												mContext.startActivity(it); 
											}
										}
									}
								}
								break;
							case WEB:
								Intent intent = new Intent(mContext,
										WebViewQDAct.class);
								intent.putExtra("DATATYPE", "URL");
								intent.putExtra("TITLE", baseApp.getAppName());
								String url = baseApp.getStartInfo();
								if (datas1 != null && datas1.size() > 0) {
									url += "?";
									for (String data : datas1) {
										url += data + "&";
									}
									url = url.substring(0, url.length() - 1);
								}
								intent.putExtra("url", url);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
								break;
							case SERVICE:
								// A service app is handed to QuickAppAct whole, with the parameter
								// list passed through unchanged.
								Intent it = new Intent(mContext, QuickAppAct.class);
								// Intent发送的对象
								it.putExtra("APP", baseApp);
								// 传递的参数
								it.putStringArrayListExtra("data", datas1);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(it);
								break;
							}
						}

						@Override
						public void onFail(Exception e) {
							UIHelper.ToastMessage(mContext, e.getMessage());
						}
					});
		}
		
		// Same dispatch as the launch-by-id branch, except the app is looked up by its English
		// name.
		if (intent.getAction().equals(ACTION_INVOKEAPP)) {
			// 获取传递的应用英文名
			String appEnName = intent.getStringExtra("appEnName");

			// 获取传递的参数数据
			final ArrayList<String> datas1;
			if (intent.getStringArrayListExtra("data") == null) {
				datas1 = new ArrayList<String>();
			} else {
				datas1 = intent.getStringArrayListExtra("data");
			}
			// 添加userId
			if (datas1 != null) {
				datas1.add("user="
						+ PerferenceModel.getPM(mContext).getValue("userId", ""));
			}
			// 获取需要跳转应用的模块名
			final String action = intent.getStringExtra("action");
			CommonMethodInvokeUtil.invokeAppUseByAppEnName(mContext, appEnName,
					new CommonMethodInvokeUtil.InvokeCallBack() {

						@Override
						public void onSuccess(Object response) {
							AppUse appUse = (AppUse) response;
							BaseApp baseApp = appUse.getApp();
							switch (baseApp.getAppType()) {
							case NATIVE:
								if (AppInfoTool.haveAction(mContext,
										baseApp.getStartInfo(), action)) {
									Intent intent = new Intent(action);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setPackage(appUse.getApp().getStartInfo());
									// 传递的参数
									intent.putStringArrayListExtra("data", datas1);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
								} else{
									PackageInfo packageInfo = null;
									String packageName;
									boolean flag = UIHelper.isAppInstalled(mContext,baseApp.getStartInfo());
									if(!flag){
										UIHelper.ToastMessage(mContext, "您还未安装此应用,请先安装此应用！");
										AppOfRepository appOfRepository = AppOfRepository.parseAppOfRepository(appUse.getApp());
										appOfRepository.setAdded(false);
										UIHelper.showAppDetail(mContext, appOfRepository);
									}else{
										try {
											packageName = appUse.getApp().getStartInfo();
											if (!StringUtils.isEmpty(packageName)) {
												packageInfo = mContext.getPackageManager().getPackageInfo(
														packageName, 0);
											}
										} catch (PackageManager.NameNotFoundException e) {
											e.printStackTrace();
										}
										if (packageInfo == null) {
											UIHelper.ToastMessage(mContext, "您还未安装此应用,请先至应用仓库获取此应用！");
										} else {
											
											Intent it = new Intent(Intent.ACTION_MAIN);
									    	it.addCategory(Intent.CATEGORY_DEFAULT);
									    	it.setPackage(packageInfo.packageName);
									    	
									    	PackageManager pm = mContext.getPackageManager();
									    	List<ResolveInfo> resolveInfos = pm.queryIntentActivities(it, 0);
									    	if(resolveInfos.size() <= 0){
									    		// 没有 MAIN 入口时改用平台规范的入口
									    		it = new Intent("com.inspur.zsyw.APP");
										    	it.addCategory(Intent.CATEGORY_DEFAULT);
										    	it.setPackage(packageInfo.packageName);
										    	pm = mContext.getPackageManager();
										    	resolveInfos = pm.queryIntentActivities(it, 0);
										    	if(resolveInfos.size() <= 0){
										    		UIHelper.ToastMessage(mContext, "您的应用不符合平台规范,请先至应用仓库获取平台应用！");
										    		return;
										    	}
									    	}
									    	
									    	ResolveInfo resolveInfo = resolveInfos.iterator().next();
											if(resolveInfo != null){
												String activityPackageName = resolveInfo.activityInfo.packageName;
												String className = resolveInfo.activityInfo.name;
												android.util.Log.d("------>", "activityPackageName="+activityPackageName+",className="+className);
												ComponentName componentName = new ComponentName(activityPackageName,className);
												it.setComponent(componentName);
												// 传递的参数
												it.putStringArrayListExtra("data", datas1);
												mContext.startActivity(it); 
											}
										}
									}
								}
								break;
							case WEB:
								// The web page is started from the application context instead of
								// the receiver context, which is why NEW_TASK is added.
								Intent intent = new Intent(appContext,
										WebViewQDAct.class);
								intent.putExtra("DATATYPE", "URL");
								intent.putExtra("TITLE", baseApp.getAppName());
								String url = baseApp.getStartInfo();
								if (datas1 != null && datas1.size() > 0) {
									url += "?";
									for (String data : datas1) {
										url += data + "&";
									}
									url = url.substring(0, url.length() - 1);
								}
								intent.putExtra("url", url);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								appContext.startActivity(intent);
								break;
							case SERVICE:
								Intent it = new Intent(mContext, QuickAppAct.class);
								// Intent发送的对象
								it.putExtra("APP", baseApp);
								// 传递的参数
								it.putStringArrayListExtra("data", datas1);
								mContext.startActivity(it);
								break;
							}
						}

						@Override
						public void onFail(Exception e) {
							UIHelper.ToastMessage(mContext, e.getMessage());
						}
					});
		}
		
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// getDataString has the form "package:com.x.y", and substring(8) drops the
			// eight-character "package:" prefix to leave "com.x.y".
			final String packageName = intent.getDataString().substring(8);// 去掉 "package:" 前缀
			Map<String, BaseApp> apps = appContext.getForInstallApps();
			Log.d("packageName", packageName);
			// Only packages this app queued for install, keyed by package name in
			// getForInstallApps, are handled; other installs are ignored.
			if (apps != null&&apps.containsKey(packageName)) {
					appContext.setRefreshMyApp(true);
					final BaseApp app = apps.get(packageName);
					Log.d("packageName2", app + "");
					Log.d("packageName2===", app.getPublicState() + "");
					// setPackage keeps the PACKAGE_INSTALLED broadcast inside this app, and it
					// carries both the package name and the app record.
					Intent i = new Intent(PACKAGE_INSTALLED);
					i.putExtra("packageName", packageName);
					i.putExtra("app", app);
					i.setPackage(context.getPackageName());
					android.util.Log.d("------------->", "context.getPackageName()="+context.getPackageName());
					context.sendBroadcast(i);
					// This registers the app with the user's server-side list. The pending entry
					// is removed whether the call succeeds or fails, so a later re-install of the
					// same package is not treated as tracked.
					CommonMethodInvokeUtil.addUserApp(context, app,
							new CommonMethodInvokeUtil.InvokeCallBack() {

								@Override
								public void onSuccess(Object response) {
									appContext.getForInstallApps().remove(packageName);
									UIHelper.ToastMessage(mContext, "添加成功!");
									

									// On success the downloaded installer is deleted. It is named
									// app name plus version plus ".apk" under APK_PATH, for
									// example "Mail" and "1.2" give "Mail1.2.apk".
									String apkName = app.getAppName()
											+ app.getVersion() + ".apk";
									File apkFile = new File(
											AppContext.APK_PATH, apkName);
									if (apkFile.exists()) {
										apkFile.delete();
									}
								}

								@Override
								public void onFail(Exception e) {
									appContext.getForInstallApps().remove(packageName);
									UIHelper.ToastMessage(mContext, "添加失败!");
								}
							});

				}

			}
		
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// The my-apps refresh flag is set for every removal, even for packages that are not in
			// the removal map.
			appContext.setRefreshMyApp(true);
			System.out.println("BootReceiver------>onReceive remove");
			String packageName = intent.getDataString().substring(8);
			Map<String, AppOfRepository> apps = appContext.getRemoveApps();
			// Only packages queued in getRemoveApps are re-broadcast and removed from the server
			// list.
			if (apps.containsKey(packageName)) {
				AppOfRepository app = apps.get(packageName);
				Intent i = new Intent(PACKAGE_REMOVED);
				i.putExtra("packageName", packageName);
				i.putExtra("app", app);
				i.setPackage(context.getPackageName());
				context.sendBroadcast(i);
				removeUserApp(app);
			}
		}

	}

	/**
	 * Runs the server removal on a new thread and passes the outcome to the Handler in msg.what,
	 * with the app in msg.obj in both cases.
	 */
	private void removeUserApp(final BaseApp app) {
		new Thread() {

			private Message msg;
			public void run() {
				// The message is obtained before the request, so the catch block can always fill
				// it in and send it.
				msg = handler.obtainMessage();
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("app", app.getAppId());
					paramters.put("type", app.getAppType().name());
					paramters.put("token", AppContext.getToken());
					paramters.put("area", AppContext.getArea());

					// The POST carries the app id, the app type name, the session token and the
					// area to the userApp/remove endpoint under the service base address.
					String jsonData = NetTool
							.doPost(AppContext.getInstance().getServiceBaseAddress()
									+ "rest/client/userApp/remove", paramters);
					Log.d("result", "result=" + jsonData);
					// A server error body is turned into an exception carrying its message, so it
					// follows the same failure path as a network error.
					if (Entity.isErrorResp(jsonData)) {
						ErrorResp.parse(jsonData);
						throw new Exception(ErrorResp.parse(jsonData)
								.getErrorMsg());
					}
					msg.what = SUCCEED_REMOVED_APP;
					msg.obj = app;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = FAIELD_REMOVEED_APP;
					msg.obj = app;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Created when the receiver is constructed, so it is tied to that thread's looper; the
	 * database and toast work in it runs there rather than on the request thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			BaseApp baseApp = (BaseApp) msg.obj;
			// The local app list is loaded for every message but is only searched by the two add
			// cases.
			List<BaseApp> localapps = mDataBaseHelper.getLocalApp();
			switch (msg.what) {
			// The add cases upsert the app for the current user and area. The sync state is '1'
			// after success and '0' after failure, and an existing row is updated, otherwise the
			// record in the message is inserted.
			case SUCCEED_ADDED_APP:// 成功如添加应用
				AppContext.getInstance().getForInstallApps().remove(baseApp);
				UIHelper.ToastMessage(mContext, "添加成功!");
				baseApp.setSyncState('1');
				baseApp.setArea(AppContext.getArea());
				baseApp.setUser(AppContext.getUserAccount());
				int index = -1;
				try {
					// The whole list is scanned with no early exit, so if several rows match id,
					// user and area, the last one is updated.
					for (int i = 0; i < localapps.size(); i++) {
						BaseApp app = localapps.get(i);
						if (app.getAppId().equals(baseApp.getAppId())
								&& app.getUser().equals(
										AppContext.getUserAccount())
								&& app.getArea().equals(AppContext.getArea())) {
							index = i;
						}
					}
					if (index != -1) {
						BaseApp app = localapps.get(index);
						app.setSyncState('1');
						app.setArea(AppContext.getArea());
						app.setUser(AppContext.getUserAccount());
						mDataBaseHelper.getBaseAppDao().update(app);
					} else {
						// 当前应用不在数据库中
						mDataBaseHelper.getBaseAppDao().create(baseApp);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			case FAIELD_ADDED_APP:// 失败的添加应用
				AppContext.getInstance().getForInstallApps()
						.remove((BaseApp) msg.obj);
				UIHelper.ToastMessage(mContext, "添加失败!");
				baseApp.setSyncState('0');
				baseApp.setArea(AppContext.getArea());
				baseApp.setUser(AppContext.getUserAccount());
				index = -1;
				try {
					for (int i = 0; i < localapps.size(); i++) {
						BaseApp app = localapps.get(i);
						if (app.getAppId().equals(baseApp.getAppId())
								&& app.getUser().equals(
										AppContext.getUserAccount())
								&& app.getArea().equals(AppContext.getArea())) {
							index = i;
						}
					}
					if (index != -1) {
						// 当前已经在数据库中
						BaseApp app = localapps.get(index);
						app.setSyncState('0');
						app.setArea(AppContext.getArea());
						app.setUser(AppContext.getUserAccount());
						mDataBaseHelper.getBaseAppDao().update(app);
					} else {
						// 当前应用不在数据库中
						mDataBaseHelper.getBaseAppDao().create(baseApp);
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				break;
			// The server confirmed the removal, so every local row matching user, area, app type
			// and app id, joined with AND, is deleted.
			case SUCCEED_REMOVED_APP:
				AppContext.getInstance().getRemoveApps().remove(baseApp);
				UIHelper.ToastMessage(mContext, "移除成功!");
				// 在数据库中删除此应用的记录
				try {
					DeleteBuilder<BaseApp, Integer> deleteBuilder = mDataBaseHelper
							.getBaseAppDao().deleteBuilder();
					Where<BaseApp, Integer> where = deleteBuilder.where();
					where.eq("user", AppContext.getUserAccount());
					where.and();
					where.eq("area", AppContext.getArea());
					where.and();
					where.eq("appType", baseApp.getAppType());
					where.and();
					where.eq("appId", baseApp.getAppId());
					deleteBuilder.prepare();
					deleteBuilder.delete();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			// On failure the pending removal entry is dropped and the local database is left
			// unchanged.
			case FAIELD_REMOVEED_APP:// 移除失败
				AppContext.getInstance().getRemoveApps().remove(baseApp);
				UIHelper.ToastMessage(mContext, "移除失败!");
				break;
			}
		};
	};
}
