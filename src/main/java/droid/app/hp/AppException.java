/*
 * Checked exception carrying a message that makeToast shows to the user through UIHelper.
 */
package droid.app.hp;

import android.content.Context;

import droid.app.hp.common.UIHelper;

/**
 * 应用异常：网络请求失败、服务器返回错误码等
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}

	/**
	 * 提示异常信息
	 */
	public void makeToast(Context ctx) {
		UIHelper.ToastMessage(ctx, getMessage());
	}
}
