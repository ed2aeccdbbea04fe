package droid.app.hp.appinvoke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import droid.app.hp.AppContext;
import droid.app.hp.common.AppInfoTool;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.PerferenceModel;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.home.task.AppUse;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.repository.BaseApp;
import droid.app.hp.ui.WebViewQDAct;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the app named by the "appEnName" extra and opens it as a web page, a service app or an
 * installed native app, then closes itself.
 */
public class AppInvokeByEnNameActV1 extends Activity {
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			UIHelper.ToastMessage(this, "无法获取调用信息!");
			finish();
			return;
		}
		final String appEnName = intent.getStringExtra("appEnName");
		// A missing "data" extra becomes an empty list, so paraList is never null from here on.
		final ArrayList<String> paraList = intent.getStringArrayListExtra("data")==null?new ArrayList<String>():intent.getStringArrayListExtra("data");
		if (paraList != null) {
			// The user entry is appended every time, so the web branch below always adds a query
			// string.
			paraList.add("user=" + PerferenceModel.getPM(AppInvokeByEnNameActV1.this).getValue("userId", ""));
		}
		final String action = intent.getStringExtra("action");
		startProgressDialog("加载中，请稍后...");
		CommonMethodInvokeUtil.invokeAppUseByAppEnName(this, appEnName, new CommonMethodInvokeUtil.InvokeCallBack() {
					@Override
					public void onSuccess(Object response) {
						stopProgressDialog();
						AppUse appUse = (AppUse) response;
						final BaseApp baseApp = appUse.getApp();
						switch (baseApp.getAppType()) {
						case WEB:
							Intent h5Intent = new Intent(AppInvokeByEnNameActV1.this, WebViewQDAct.class);
							h5Intent.putExtra("DATATYPE", "URL");
							h5Intent.putExtra("TITLE", baseApp.getAppName());
							String url = baseApp.getStartInfo();
							if (paraList != null && paraList.size() > 0) {
								url += "?";
								for (String param : paraList) {
									url += param + "&";
								}
								// Drops the trailing '&' left by the loop; e.g. start info "page"
								// with ["x=1", "user=7"] becomes "page?x=1&user=7".
								url = url.substring(0, url.length() - 1);
							}
							h5Intent.putExtra("url", url);
							startActivity(h5Intent);
							break;
						case SERVICE:
							Intent quickIntent = new Intent().setClassName(AppInvokeByEnNameActV1.this, "droid.app.hp.quickapp.QuickAppAct");
							quickIntent.putExtra("APP", baseApp);
							quickIntent.putStringArrayListExtra("data", paraList);
							quickIntent.putExtra("area", AppContext.getArea());
							startActivity(quickIntent);
							break;
						case NATIVE:
							boolean haveAction = AppInfoTool.haveAction(AppInvokeByEnNameActV1.this,
									baseApp.getStartInfo(), action);
							PackageInfo pi = null;
							// When the package declares the requested action it is started
							// directly; pi stays null, so the launcher lookup further down is
							// skipped.
							if (haveAction) {
								Intent nativeIntent = new Intent(action);
								nativeIntent.addCategory(Intent.CATEGORY_DEFAULT);
								nativeIntent.setPackage(appUse.getApp().getStartInfo());
								nativeIntent.putStringArrayListExtra("data", paraList);
								nativeIntent.putExtra("area", AppContext.getArea());
								startActivity(nativeIntent);
							} else {
								boolean appInstalled = UIHelper.isAppInstalled(AppInvokeByEnNameActV1.this,
										baseApp.getStartInfo());
								if (!appInstalled) {
									UIHelper.ToastMessage(AppInvokeByEnNameActV1.this, "您还未安装此应用,请先安装此应用！");
									AppOfRepository appOfRepository = AppOfRepository.parseAppOfRepository(appUse
											.getApp());
									appOfRepository.setAdded(false);
									UIHelper.showAppDetail(AppInvokeByEnNameActV1.this, appOfRepository);
									// The break leaves the switch and still reaches finish() after
									// showing the app detail.
									break;
								}
								try {
									pi = StringUtils.isEmpty(appUse.getApp().getStartInfo()) ? null
											: getPackageManager().getPackageInfo(appUse.getApp().getStartInfo(), 0);
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								if (pi == null) {
									UIHelper.ToastMessage(AppInvokeByEnNameActV1.this, "您还未安装此应用,请先至应用仓库获取此应用！");
									break;
								}
							}
							if (pi != null) {
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setPackage(pi.packageName);
								List<ResolveInfo> lists = getPackageManager().queryIntentActivities(intent, 0);
								if (lists.size() <= 0) {
									// Falls back to the platform action when the package has no
									// MAIN activity in the DEFAULT category.
									intent = new Intent("com.inspur.zsyw.APP");
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setPackage(pi.packageName);

									lists = getPackageManager().queryIntentActivities(intent, 0);
									if (lists.size() <= 0) {
										UIHelper.ToastMessage(AppInvokeByEnNameActV1.this, "您的应用不符合平台规范,请先至应用仓库获取平台应用！");
										break;
									}
								}
								// Only the first matching activity is launched, even when several
								// match.
								ResolveInfo info = lists.iterator().next();
								if (info != null) {
									String activityPackageName = info.activityInfo.packageName;
									String className = info.activityInfo.name;
									Log.d("------>", "activityPackageName=" + activityPackageName + ",className="
											+ className);
									ComponentName cn = new ComponentName(activityPackageName, className);
									intent.setComponent(cn);
									intent.putStringArrayListExtra("data", paraList);
									intent.putExtra("area",AppContext.getArea());
									startActivity(intent);
								}
								break;
							}
							break;
						default:
							break;
						}
						finish();
					}

					@Override
					public void onFail(Exception ex) {
						stopProgressDialog();
						UIHelper.ToastMessage(AppInvokeByEnNameActV1.this, ex.getMessage());
						finish();
					}
				});
	}
	
	
	/**
	 * The message is set only when the dialog is built; a later call reuses the old dialog and its
	 * message until stopProgressDialog clears it.
	 */
	private void startProgressDialog(String msg) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(msg);
		}
		pd.show();
	}

	/**
	 * This method dismiss the progress dialog.
	 */
	private void stopProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			// Clearing the field makes the next startProgressDialog build a new dialog.
			pd = null;
		}
	}
}
