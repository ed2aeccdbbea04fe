package droid.app.hp.api.share;

import droid.app.hp.api.share.IShareCallback;
import droid.app.hp.api.share.IShareCallbackWithAction;

/**
 * 第三方应用绑定ShareService后调用的接口
 */
interface IShareService {
	void request(String request);
	void registerCallback(IShareCallback callback);
	void uploadLog(String appId, String appType, String appName, String appVersion, String filePath);
	void recordAppUse(String appId, String appType, String appNameCn, String appVersion);
	void callService(String serviceName, String data);
	void registerWithActionCallback(IShareCallbackWithAction callback);
	boolean isRunning(String packageName);
}
