/*
 * A dialog that shows a title, an account and a password string, with a confirm button whose click
 * handler comes from the caller. Values set through init and setDialogTitle are written into the
 * views in show(), after super.show() has run onCreate on the first display, so changes made
 * before any show appear. dismiss also notifies the DismissListener.
 */
package droid.app.hp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import droid.app.hp.R;

public class ShowAccountDialog extends Dialog {

	private Button confirmBtn;
	private TextView accountTv, pasdTv, titleTv;
	private String account, pasd, title;
	private DismissListener dismissListener;
	private View.OnClickListener onClickListener;
	Context context;

	public ShowAccountDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ShowAccountDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void init(String account, String pasd) {
		this.account = account;
		this.pasd = pasd;
	}

	public void setDialogTitle(String title) {
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_show_account);
		titleTv = (TextView) findViewById(R.id.tv_dailog_title);
		accountTv = (TextView) findViewById(R.id.tv_dialog_account);
		pasdTv = (TextView) findViewById(R.id.tv_dialog_pasd);
		confirmBtn = (Button) findViewById(R.id.btn_dialog_confirm);

		// onClickListener is read only here, so setOnClickListener has to be called before the
		// first show to take effect.
		confirmBtn.setOnClickListener(onClickListener);

	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void dismiss() {
		// The listener runs after every dismiss, whichever code path closes the dialog through
		// this method.
		super.dismiss();
		if (dismissListener != null)
			dismissListener.onDismiss();
	}

	@Override
	public void show() {
		super.show();
		// super.show() must come first: on the first display it runs onCreate, which finds the
		// views; before that, titleTv and the other fields are null.
		titleTv.setText(title);
		accountTv.setText(account);
		pasdTv.setText(pasd);
	}

	public interface DismissListener {
		public void onDismiss();
	}

}
