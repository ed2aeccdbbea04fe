package droid.app.hp.api.share;

/**
 * 共享服务的回调接口
 */
interface IShareCallback {
	void onSuccess(String message);
	void onFailure(String message);
}
