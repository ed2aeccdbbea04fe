/*
 * A dialog with one text field and a confirm button; confirming hands the typed remark to the
 * ConfirmListener, if one is set, and then clears the field. Custom hint and button text come from
 * the four-argument constructor and are applied in onCreate. setEditHint and setButtonStr change
 * the views at once when they already exist, and otherwise only store the value.
 */
package droid.app.hp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import droid.app.hp.R;

public class CollectRemarkDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private EditText et;
	private Button confirmBtn;

	private String buttonStr;
	private String editHint;
	private boolean isDefault = true;
	
	private ConfirmListener confirmListener;

	public CollectRemarkDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CollectRemarkDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public CollectRemarkDialog(Context context, int theme, String editHint,
			String buttonStr) {
		super(context, theme);
		this.buttonStr = buttonStr;
		this.editHint = editHint;
		isDefault = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_collect_remark);
		et = (EditText) findViewById(R.id.et_collect_remark);
		confirmBtn = (Button) findViewById(R.id.btn_collect_remark_confirm);

		// isDefault is false only after the four-argument constructor; with the other constructors
		// the layout's own hint and button text stay.
		if (!isDefault) {
			et.setHint(editHint);
			confirmBtn.setText(buttonStr);
		}
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The field is cleared on every confirm, even when no listener is set, so a second tap
		// sends an empty string.
		if(v == confirmBtn){
			if(confirmListener!=null)
			confirmListener.onConfirm(et.getText().toString()+"");
			et.setText("");
		}
	}
	
	public void setConfirmListener(ConfirmListener confirmListener){
		this.confirmListener = confirmListener;
	}
	
	public void setEditHint(String editHint){
		this.editHint = editHint;
		if(et!=null) et.setHint(editHint);
	}
	
	public void setButtonStr(String buttonStr){
		this.buttonStr = buttonStr;
		if(confirmBtn !=null) confirmBtn.setText(buttonStr);
	}
	
	 public String getButtonStr(){
		 return buttonStr;
	 }
	
	public interface ConfirmListener{
		public void onConfirm(String remark);
	}

}
