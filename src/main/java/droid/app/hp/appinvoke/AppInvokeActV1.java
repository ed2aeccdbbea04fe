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
 * 内部第三方应用调用使用组件
 */
public class AppInvokeActV1 extends Activity {
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取应用ID
		Intent intent = getIntent();
		if (intent==null) {
			UIHelper.ToastMessage(AppInvokeActV1.this, "无法获取调用信息!");
			this.finish();
			return;
		}
		String appid = intent.getStringExtra("appid");
		final ArrayList<String> paraList = intent.getStringArrayListExtra("data")==null?new ArrayList<String>():intent.getStringArrayListExtra("data");
		if (paraList!=null) {
			paraList.add("user="+PerferenceModel.getPM(this).getValue("userId", ""));
		}
		final String action =intent.getStringExtra("action"); 
		startProgressDialog("加载中，请稍后...");
		// 根据应用ID获取应用信息
		CommonMethodInvokeUtil.invokeAppUseByAppid(this,appid, new CommonMethodInvokeUtil.InvokeCallBack() {

			@Override
			public void onSuccess(Object response) {
				stopProgressDialog();
				// 根据应用类型启动应用
				AppUse appUse = (AppUse) response;
				BaseApp bapp = appUse.getApp();
				switch (bapp.getAppType()) {
				case NATIVE:// 处理Native应用
					if (AppInfoTool.haveAction(AppInvokeActV1.this, bapp.getStartInfo(), action)) {
						Intent i = new Intent(action);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.setPackage(appUse.getApp().getStartInfo());
						i.putStringArrayListExtra("data", paraList);
						AppInvokeActV1.this.startActivity(i);;
					}else if(UIHelper.isAppInstalled(AppInvokeActV1.this,bapp.getStartInfo())){
						PackageInfo packageInfo=null;
						try {
							packageInfo=StringUtils.isEmpty(appUse.getApp().getStartInfo())?null:getPackageManager().getPackageInfo(appUse.getApp().getStartInfo(),0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						if(packageInfo==null){
							UIHelper.ToastMessage(AppInvokeActV1.this, "您还未安装此应用,请先至应用仓库获取此应用！");
							break;
						}
						Intent loadInit = new Intent("android.intent.action.MAIN");
						loadInit.addCategory(Intent.CATEGORY_DEFAULT);
						// 设置包名
						loadInit.setPackage(packageInfo.packageName);
						// 个体应用适配
						List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(loadInit, 0);
						if (resolveInfoList.size() <= 0) {
							// 检查是否适配平台应用
							loadInit = new Intent("com.inspur.zsyw.APP");
							loadInit.addCategory(Intent.CATEGORY_DEFAULT);
							loadInit.setPackage(packageInfo.packageName);
							// 平台应用适配
							resolveInfoList = getPackageManager().queryIntentActivities(loadInit, 0);
							if (resolveInfoList.size() <= 0) {
								UIHelper.ToastMessage(AppInvokeActV1.this,"您的应用不符合平台规范,请先至应用仓库获取平台应用！");
								break;
							}
						}
							ResolveInfo ri = resolveInfoList.iterator().next();
							if (ri != null) {
								String activityPackageName = ri.activityInfo.packageName;
								String className = ri.activityInfo.name;
								Log.d("------>", "activityPackageName="+ activityPackageName + ",className=" + className);
								// 设置ComponentName参数1:packagename参数2:MainActivity路径
								ComponentName CN = new ComponentName(activityPackageName, className);
								loadInit.setComponent(CN);
								// 传递平台参数
								loadInit.putStringArrayListExtra("data", paraList);
								// 传递区域代码
								loadInit.putExtra("area", AppContext.getArea());
								AppInvokeActV1.this.startActivity(loadInit);
							}
					}else{
						UIHelper.ToastMessage(AppInvokeActV1.this, "您还未安装此应用,请先安装此应用！");
						AppOfRepository appOfRepository = AppOfRepository.parseAppOfRepository(appUse.getApp());
						appOfRepository.setAdded(false);
						// 显示应用详情以便下载对应APP
						UIHelper.showAppDetail(AppInvokeActV1.this, appOfRepository);
					}
					break;
				case SERVICE:// 处理相应Service应用启动方式
					Intent intent = new Intent().setClassName(AppInvokeActV1.this, "droid.app.hp.quickapp.QuickAppAct");
					intent.putExtra("APP", bapp);
					intent.putStringArrayListExtra("data",paraList);
					AppInvokeActV1.this.startActivity(intent);
					break;
				case WEB:// 处理相应Web应用启动方式
					Intent intent2 = new Intent(AppInvokeActV1.this, WebViewQDAct.class);
					intent2.putExtra("DATATYPE", "URL");
					intent2.putExtra("TITLE", bapp.getAppName());
					String url = bapp.getStartInfo();
					if (paraList != null && paraList.size() > 0) {
						url = url + "?";
						for (String str : paraList) {
							url = url + str + "&";
						}
						url = url.substring(0, url.length() - 1);
					}
					intent2.putExtra("url",url);
					AppInvokeActV1.this.startActivity(intent2);
					break;
				default:
					break;
				}
				AppInvokeActV1.this.finish();
			}

			@Override
			public void onFail(Exception e) {
				stopProgressDialog();
				UIHelper.ToastMessage(AppInvokeActV1.this, e.getMessage());
				AppInvokeActV1.this.finish();
			}

		});
	}

	/**
	 * 打开对话框
	 */
	private void startProgressDialog(String loadingWord) {

		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(loadingWord);
		}
		pd.show();
	}

	/**
	 * 关闭对话框
	 */
	private void stopProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
}
