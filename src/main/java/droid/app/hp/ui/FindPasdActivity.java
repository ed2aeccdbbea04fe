/*
 * Shows the password recovery screen with account and email fields under a header titled for
 * recovering the password; the back button finishes the activity.
 */
package droid.app.hp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import droid.app.hp.R;

public class FindPasdActivity extends BaseActivity{
	private Button backBtn;//返回
	private TextView titleTv;//标题
	
	private EditText accountEt;//账号
	private EditText emailEt;//邮箱
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pasd);
		backBtn = (Button)findViewById(R.id.btn_header_back);
		titleTv = (TextView)findViewById(R.id.tv_header_title);
		accountEt = (EditText)findViewById(R.id.et_find_account);
		emailEt = ( EditText)findViewById(R.id.et_find_email);
		
		titleTv.setText("找回密码");
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindPasdActivity.this.finish();
			}
		});
	}
}
