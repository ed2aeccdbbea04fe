/*
 * Builds and shows a titled list dialog in one call, passing the index of the tapped item to the
 * caller's callback.
 */
package droid.app.hp.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 选项列表对话框
 */
public class Alert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * 显示标题和选项，点击选项时回调其序号；exit不为空时另有一个关闭按钮
	 */
	public static Dialog showAlert(Context context, String title, String[] items, String exit, final OnAlertSelectId alertDo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDo.onClick(which);
					}
				});
		// A null exit adds no button. Otherwise the button has no listener, so pressing it only
		// dismisses the dialog.
		if (exit != null) {
			builder.setNegativeButton(exit, null);
		}
		return builder.show();
	}
}
