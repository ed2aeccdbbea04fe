/*
 * A bound service that lets other apps query this app's stored login values and server settings
 * and relay web-service calls. onBind hands out a ShareBinder; clients register one or both
 * callback kinds, and then request parses a JSON action and answers through every callback that is
 * set. The callbacks, action and packageName are single fields shared by all callers, so a later
 * registration or request replaces the earlier one. Network work runs on new threads, and results
 * come back through main-looper Handlers that either delete an uploaded log file or forward the
 * outcome to shareCallbackWithAction. A callback must be registered before the call whose answer
 * it should receive.
 */
package droid.app.hp.api.share;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import droid.app.hp.AppContext;
import droid.app.hp.UrlConfig;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.PerferenceModel;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.db.DatabaseHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareService extends Service {

	private ShareBinder mShareBinder = null;
	DatabaseHelper mDatabaseHelper = null;
	/**
	 * Each callback field holds one slot, stays null until a client registers, and is overwritten
	 * by the next registration.
	 */
	private IShareCallback shareCallback;
	private IShareCallbackWithAction shareCallbackWithAction;
	private int startId;
	/**
	 * Set at the start of each request and reused in failure replies. If parsing fails before it
	 * is assigned, it still holds the previous request's value, or null.
	 */
	private String action;
	private String packageName;//第三方应用包名

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind creates a fresh binder, but every binder writes to the same service fields.
		mShareBinder = new ShareBinder();
		return mShareBinder;
	}

	/**
	 * The helper is fetched from OpenHelperManager on the first call and then reused; the inner
	 * getDataBaseHelper shares this same field.
	 */
	public DatabaseHelper getDataBaseHelper() {
		if (mDatabaseHelper == null)
			mDatabaseHelper = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class);
		return mDatabaseHelper;
	}

	/**
	 * 记录应用使用信息
	 *
	 * @param appId        应用id
	 * @param appNameCn    应用中文名称
	 * @param appVersion   应用版本号
	 * @param appType      应用类型
	 */
	private void appUse(String appId, String appType, String appNameCn, String appVersion) {

		// Runs off the calling thread. Any failure, including telephony or network errors, is only
		// printed, and no callback is told.
		new Thread() {

			@Override
			public void run() {
				try {
					TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
					String deviceid = tm.getDeviceId();// 取出IMEI
					String area = AppContext.getArea();
					String token = AppContext.getToken();
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("area", area);
					paramters.put("token", token);
					paramters.put("appVersion", appVersion);
					paramters.put("appType", appType);
					paramters.put("appId", appId);
					paramters.put("terminalId", deviceid);
					// Posts the parameters to the base address plus the rest/client/app/use path;
					// the reply is only logged.
					String result = NetTool.doPost(AppContext.getInstance().getServiceBaseAddress()+ "rest/client/app/use", paramters);
					
					Log.d("result", "result=" + result);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 上传日志文件
	 * @param pltVersion
	 * @param appNameCn
	 * @param appVersion
	 * @param filePath
	 * @param handler
	 */
	private void updateLogFile(final String pltVersion, final String appNameCn, final String appVersion, final String appId, final String appType, final String filePath, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("pltVersion", pltVersion);
				paramters.put("appNameCn", appNameCn);
				paramters.put("appVersion", appVersion);
				paramters.put("appVersion", appVersion);
				paramters.put("appId", appId);
				paramters.put("appType", appType);
				
				Map<String, File> filesMap = new HashMap<String, File>();
				// The file part is keyed by the text after the last '/', so "a/b/x.log" gives
				// "x.log". A path without '/' keeps the whole path as the key, and a null or empty
				// path sends no file part.
				if(filePath != null && !"".equals(filePath)){
					String newName = filePath.substring(filePath.lastIndexOf("/")+1);
					filesMap.put(newName,new File(filePath));
				}
				try {
					String result = NetTool.uploadFile2(UrlConfig.MODIFY_ACCOUNT, paramters,filesMap);
					// Sends 1 when StringUtils.isEmpty reports the result empty and -1 otherwise;
					// an exception also sends -1. The Handler from getHandler deletes the file
					// only for values of 0 or more.
					if(StringUtils.isEmpty(result)){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
				
			}
		}.start();
	}
	
	/**
	 * 获取删除日志的消息处理器
	 * @param filePath 日志文件完整路径
	 * @return
	 */
	private Handler getHandler(final String filePath){
		// 定义Handler,用于处理子线程的回调消息
		final Handler handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {//删除日志文件
					File file = new File(filePath);
					if(file.exists()){
						//2. 删除文件
						file.delete();
					}
				}else{//上传日志失败的处理
					
				}
			}
		};
		return handler;
	}
	
	/**
	 * 客户端通过此方法调用webservice，然后通过数据中心将参数转发到相应的web服务
	 * @param serviceName webservice名字
	 * @param openid //登陆时返回的openid
	 * @param openkey //登陆时返回的openkey
	 * @param reqXML //请求参数
	 */
	private void invokeOpenWebService(final String serviceName, final String openid,final String openkey,final String reqXML) {
		
		final Handler handler =  new Handler(Looper.getMainLooper()){
			public void handleMessage(Message msg) {
				// The callback is checked when the message is handled, not when it is sent, so a
				// result that arrives before any registration is dropped.
				if (shareCallbackWithAction == null) {
					return;
				}
				try {
					if (msg.what==1) {
						shareCallbackWithAction.onSuccess(serviceName, (String)msg.obj);
					} else if (msg.what==0) {
						shareCallbackWithAction.onFailure(serviceName, ((Exception)msg.obj).getMessage());
					} 
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}};
	
	new Thread(){
		public void run() {
			// Obtained before the request so the same message carries either the result or the
			// exception back to this handler.
			Message msg=handler.obtainMessage();
			
			Map<String,String> paramters=new HashMap<String,String>();
			paramters.put("openid", openid);
			paramters.put("area", AppContext.getArea());
			paramters.put("openkey", openkey);
			paramters.put("serviceName", serviceName);
			paramters.put("param", reqXML);
			
			try{
				String result=NetTool.doPost(AppContext.getInstance().getServiceBaseAddress()+"rest/rout/invokeWebServiceWithXml",paramters);
				// Keeps the characters from index 14 up to but not including the last one; a
				// 20-character reply keeps indices 14 to 18. A null reply or one shorter than 15
				// characters throws, and the catch turns that into a failure.
				result=result.substring(14,result.length()-1);//截取返回结果中的xml内容
				Log.d("result", "result="+result);
				// A trimmed reply of exactly "-1" becomes an exception, so it takes the same
				// failure path as a network error and carries this message.
				if("-1".equals(result)){//webservice返回消息为-1，表示有故障
					throw new Exception("服务未成功调用，请确认服务存在并已授权！"); 
				}else{
					msg.obj = result;
					msg.what = 1;//正常返回
				}
			}catch(Exception e){
				// what 0 with the exception as obj; the handler passes getMessage() of that
				// exception to onFailure.
				msg.what = 0;//异常消息
				msg.obj=e;
			}
			handler.sendMessage(msg);
		}
	}.start();
	}
	
	
	private class ShareBinder extends IShareService.Stub {

		@Override
		public void request(String request) throws RemoteException {
			JSONObject jsonObject = null;
			try {
				// Invalid JSON or a missing action or packageName key raises JSONException and
				// produces the "数据异常" reply. An action that matches no branch sends no callback at
				// all.
				jsonObject = new JSONObject(request);
				action = jsonObject.getString("action");
				packageName = jsonObject.getString("packageName");
				if ("getUserName".equals(action)) {
					// Every branch sends the same value to both callbacks: the plain callback gets
					// only the value, and the action callback also gets the action name.
					// Preference lookups fall back to "" when no value is stored.
					if (shareCallback != null) {
						shareCallback.onSuccess(PerferenceModel.getPM(getApplicationContext()).getValue("username", ""));
					}
					if (shareCallbackWithAction != null) {
						shareCallbackWithAction.onSuccess("getUserName", PerferenceModel.getPM(getApplicationContext()).getValue("username", ""));
					}
				} else if ("getIp".equals(action)) {
					if (shareCallback != null) {
						shareCallback.onSuccess(AppContext.getInstance().getServiceIp());
					}
					if (shareCallbackWithAction != null) {
						shareCallbackWithAction.onSuccess("getIp", AppContext.getInstance().getServiceIp());
					}
				} else if ("getPort".equals(action)) {
					if (shareCallback != null) {
						shareCallback.onSuccess(AppContext.getInstance().getServicePort());
					}
					if (shareCallbackWithAction != null) {
						shareCallbackWithAction.onSuccess("getPort", AppContext.getInstance().getServicePort());
					}
				} else if ("getServerType".equals(action)) {
					if (shareCallback != null) {
						shareCallback.onSuccess(PerferenceModel.getPM(getApplicationContext()).getValue("serverType", ""));
					}
					if (shareCallbackWithAction != null) {
						shareCallbackWithAction.onSuccess("getServerType", PerferenceModel.getPM(getApplicationContext()).getValue("serverType", ""));
					}
				} else if ("getPassword".equals(action)) {
					if (shareCallback != null) {
						shareCallback.onSuccess(PerferenceModel.getPM(getApplicationContext()).getValue("password", ""));
					}
					if (shareCallbackWithAction != null) {
						shareCallbackWithAction.onSuccess("getPassword", PerferenceModel.getPM(getApplicationContext()).getValue("password", ""));
					}
				} else if ("getCompany".equals(action)) {
					if (shareCallback != null) {
						shareCallback.onSuccess(PerferenceModel.getPM(getApplicationContext()).getValue("companyname", ""));
					}
					if (shareCallbackWithAction != null) {
						shareCallbackWithAction.onSuccess("getCompany", PerferenceModel.getPM(getApplicationContext()).getValue("companyname", ""));
					}
				} else if ("getUserInfo".equals(action)) {
					if (shareCallback != null) {
						shareCallback.onSuccess(PerferenceModel.getPM(getApplicationContext()).getValue("userInfo", ""));
					}
					if (shareCallbackWithAction != null) {
						shareCallbackWithAction.onSuccess("getUserInfo", PerferenceModel.getPM(getApplicationContext()).getValue("userInfo", ""));
					}
				} else if ("getBaseUrl".equals(action)) {
					if (shareCallback != null) {
						shareCallback.onSuccess(AppContext.getInstance().getServiceBaseAddress());
					}
					if (shareCallbackWithAction != null) {
						shareCallbackWithAction.onSuccess("getBaseUrl", AppContext.getInstance().getServiceBaseAddress());
					}
				} else if ("getUserId".equals(action)) {
					if (shareCallback != null) {
						shareCallback.onSuccess(PerferenceModel.getPM(getApplicationContext()).getValue("userId", ""));
					}
					if (shareCallbackWithAction != null) {
						shareCallbackWithAction.onSuccess("getUserId", PerferenceModel.getPM(getApplicationContext()).getValue("userId", ""));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (shareCallback != null) {
					shareCallback.onFailure("数据异常");
				}
				if (shareCallbackWithAction != null) {
					shareCallbackWithAction.onFailure(action, "数据异常！");
				}
			} catch (Exception e) {
				// Any other exception, such as a RemoteException thrown by a callback in the
				// success branches, gives the "请求失败" reply. A RemoteException thrown by onFailure
				// here leaves request.
				e.printStackTrace();
				if (shareCallback != null) {
					shareCallback.onFailure("请求失败");
				}
				if (shareCallbackWithAction != null) {
					shareCallbackWithAction.onFailure(action, "请求失败！");
				}
			}

		}

		@Override
		public void registerCallback(IShareCallback callback) throws RemoteException {
			shareCallback = callback;
		}

		@Override
		public void uploadLog(String appId, String appType, String appName, String appVersion, String filePath) {
			//判断日志文件是否存在
			File file = new File(filePath);
			if(file.exists()){
				//1. 上传文件到服务器
				PackageManager pm = getPackageManager();
		        PackageInfo packageInfo = null;
				try {
					packageInfo = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					return;
				}
		        String pltVersion = packageInfo.versionName;
		        updateLogFile(pltVersion, appName, appVersion, appId, appType, filePath, getHandler(filePath));
			}
		}

		public DatabaseHelper getDataBaseHelper() {
			if (mDatabaseHelper == null)
				mDatabaseHelper = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class);
			return mDatabaseHelper;
		}

		@Override
		public void recordAppUse(String appId, String appType, String appNameCn, String appVersion) throws RemoteException {
			appUse(appId, appType, appNameCn, appVersion);
		}

		@Override
		public void callService(String serviceName, String data) throws RemoteException {
			// Keys that are absent or JSON null stay "". Malformed JSON is only printed, and the
			// call still goes ahead with whatever values were read before the error.
			String openid = "";
			String openkey = "";
			String param = "";
			try {
				JSONObject json = new JSONObject(data);
				if(!json.isNull("openid")){
					openid = json.getString("openid");
				}
				if(!json.isNull("openkey")){
					openkey = json.getString("openkey");
				}
				if(!json.isNull("data")){
					param = json.getString("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			invokeOpenWebService(serviceName, openid, openkey, param);
		}

		@Override
		public void registerWithActionCallback(IShareCallbackWithAction callback) throws RemoteException {
			shareCallbackWithAction = callback;
		}

		@Override
		public boolean isRunning(String packageName) throws RemoteException {
			return AppContext.getInstance().isLogined();
		}
		
	}
	
}
