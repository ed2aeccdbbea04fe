/*
 * Activity that shows one image and can only be left by entering an unlock password. The image URL
 * arrives in the "image" extra and is loaded through BitmapManager when it is a network URL.
 * Tapping the image and pressing back both open the same password dialog, and the activity
 * finishes only when the entry matches the stored "jr_pic_psw" value.
 */
package droid.app.hp.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.PerferenceModel;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;

public class JRPicShowAct extends Activity {
	private ImageView iv;

	private BitmapManager bm;
	private String imageUrl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_jr_pic_show);
		bm = new BitmapManager();
		imageUrl = getIntent().getStringExtra("image");
		initUI();
	}

	private void initUI() {
		iv = (ImageView) this.findViewById(R.id.iv);
		// A missing or non-network URL leaves the layout's own image in place.
		if (!StringUtils.isEmpty(imageUrl) && URLUtil.isNetworkUrl(imageUrl))
			bm.loadBitmap(imageUrl, iv);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showUnlock();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is replaced by the password dialog, so the default close does not happen here.
		showUnlock();
	}

	private void showUnlock() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		// The dialog is shown before its content is set, and the views are looked up only after
		// setContentView.
		dialog.show();
		dialog.setContentView(R.layout.jr_psw_dialog);
		((TextView) dialog.findViewById(R.id.title)).setText("输入解锁密码");
		final EditText et_psw = (EditText) dialog.findViewById(R.id.et_psw);
		// The stored password is read once when the dialog is built, with "1234" passed as the
		// default argument.
		final String settedPsw = PerferenceModel.getPM(this).getValue("jr_pic_psw", "1234");
		final Button ok = (Button) dialog.findViewById(R.id.dialog_button_ok);

		ok.setText("解锁");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String psw = et_psw.getText().toString();
				if (StringUtils.isEmpty(psw)) {
					UIHelper.ToastMessage(JRPicShowAct.this, "请输入解锁密码！");
				} else {
					// A matching entry finishes the activity; a wrong one only closes the dialog
					// and leaves the image shown. Empty input shows a toast and keeps the dialog
					// open.
					if (settedPsw.equals(psw)) {
						finish();
					}
					dialog.dismiss();
				}
			}

		});
		Button _cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		_cancel.setText("取消");
		_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

	}
}
