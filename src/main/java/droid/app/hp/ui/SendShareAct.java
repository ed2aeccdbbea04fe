/*
 * Posts a share message typed by the user. The send button rejects empty text, then sendShare
 * posts the account, the content and type "share" on a background thread. The reply comes back to
 * the UI thread through the handler as one of three message codes. Success shows a toast and
 * closes the screen; a failed reply or a network exception only shows a toast, so the text stays
 * in place for another try.
 */
package droid.app.hp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 发表分享
 */
public class SendShareAct extends BaseActivity {
	/**
	 * Message codes the worker thread sends to handler; each one maps to one toast in
	 * handleMessage.
	 */
	private static final int NET_ERROR = 1;
	private static final int SEND_SUCCESS = 2;
	private static final int SEND_ERROR = 3;
	private EditText contentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_share);
		((TextView) findViewById(R.id.tv_header_title)).setText("发表分享");
		contentEt = (EditText) findViewById(R.id.et_send_share);
		findViewById(R.id.btn_header_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btn_send_share)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty text is stopped here, before any thread is started.
				if (StringUtils.isEmpty(contentEt.getText().toString())) {
					UIHelper.ToastMessage(SendShareAct.this, "内容不能为空");
					return;
				}
				sendShare(contentEt.getText().toString());
			}
		});
	}

	private void sendShare(final String content) {
		new Thread() {
			public void run() {
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("account", AppContext.getUserAccount());
				paramters.put("content", content);
				paramters.put("type", "share");
				try {
					String result = NetTool.doPost(UrlConfig.PORTAL_SHARE_ADD, paramters);
					// Success means the raw response text contains "true" anywhere; any other
					// reply counts as a send error.
					handler.sendEmptyMessage(result.contains("true") ? SEND_SUCCESS : SEND_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may show
	 * toasts and call finish.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				UIHelper.ToastMessage(SendShareAct.this, "网络连接异常");
				break;
			case SEND_SUCCESS:
				UIHelper.ToastMessage(SendShareAct.this, "分享成功");
				finish();
				break;
			case SEND_ERROR:
				UIHelper.ToastMessage(SendShareAct.this, "分享失败");
				break;
			}
		}
	};
}
