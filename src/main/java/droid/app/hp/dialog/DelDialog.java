/*
 * A confirmation dialog with cancel and confirm buttons: both dismiss it, and confirm then calls
 * the ConfirmListener if one is set. The four-argument constructor supplies a notice and a confirm
 * label that onCreate writes over the layout's defaults; with the other constructors the layout
 * text stays.
 */
package droid.app.hp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import droid.app.hp.R;

public class DelDialog extends Dialog {

	private Context context;
	private ConfirmListener confirmListener;
	private Button btnConfirm, btnCancel;
	private TextView noticeTv;
	private String notice;
	private boolean isDefault = true;
	private String confirmBtnText;

	public DelDialog(Context context) {
		super(context);
		this.context = context;
	}

	public DelDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public DelDialog(Context context, int theme,String notice,String confirmBtnText){
		super(context,theme);
		this.context = context;
		this.notice = notice;
		this.confirmBtnText = confirmBtnText;
		isDefault = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_del);

		btnConfirm = (Button) findViewById(R.id.btn_del_confirm);
		btnCancel = (Button) findViewById(R.id.btn_del_cancel);
		noticeTv = (TextView) findViewById(R.id.tv_dialog_del_notice);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener may show
				// another dialog or finish the screen without this one in the way.
				dismiss();
				if (confirmListener != null)
					confirmListener.confirm();
			}
		});
		
		if(!isDefault){
			noticeTv.setText(notice);
			btnConfirm.setText(confirmBtnText);
		}
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public interface ConfirmListener {
		public void confirm();
	}

}
