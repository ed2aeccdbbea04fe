/*
 * Shows one app message passed as the extra "msg" and then tells the server, on a background
 * thread, that it has been read.
 */
package droid.app.hp.ui;

import android.os.Bundle;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.bean.AppMsg;
import droid.app.hp.common.NetTool;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 一条应用消息("msg")；打开即标为已读
 */
public class AppMsgShowAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_app_msg_show);
		AppMsg msg = (AppMsg) getIntent().getSerializableExtra("msg");
		((TextView) findViewById(R.id.tv_msg_app)).setText(msg.getAppName());
		((TextView) findViewById(R.id.tv_msg_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(msg.getTime()));
		((TextView) findViewById(R.id.tv_msg_content)).setText(msg.getContent());
		// The read mark is sent with the message id, token and area.
		final Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("msgId", msg.getMsgId());
		paramters.put("token", AppContext.getToken());
		paramters.put("area", AppContext.getArea());
		// The screen does not wait for the read mark. A failure only prints a stack trace, and the
		// message is still shown.
		new Thread() {
			public void run() {
				try {
					NetTool.doPost(UrlConfig.UPDATE_APPMSG_READED, paramters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
