package droid.app.hp.api.share;

/**
 * 共享服务支持回调的接口。应用内的Java由IShareCallbackWithAction.java手写，构建只引用本文件；
 * 第三方应用用它生成自己的接口。
 */
interface IShareCallbackWithAction {
	void onSuccess(String action, String message);
	void onFailure(String action, String message);
}
