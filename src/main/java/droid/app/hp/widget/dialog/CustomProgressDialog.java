/*
 * ProgressDialog subclass that only passes the context to its superclass.
 */
package droid.app.hp.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度对话框
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}
}
