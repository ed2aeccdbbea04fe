/*
 * Opens the contact detail screen for an account named in the launching link. onCreate reads the
 * "a" query parameter from the intent data, and loadAccountInfo posts it with the current user's
 * account on a worker thread. The handler shows the result or an error toast and then closes this
 * activity.
 */
package droid.app.hp.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.bean.Account;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LoadAccountInfoAct extends BaseActivity {
	Uri uri;
	private final int DATA_ERROR = 1;
	private final int NET_ERROR = 2;
	private final int ACCOUNT_INFO = 3;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACCOUNT_INFO:
				Account user = (Account) msg.obj;
				UIHelper.showContactDetailAct(LoadAccountInfoAct.this, user);
				break;
			case NET_ERROR:
				UIHelper.ToastMessage(LoadAccountInfoAct.this, "网络连接异常");
				break;
			case DATA_ERROR:
				UIHelper.ToastMessage(LoadAccountInfoAct.this, "数据异常");
				break;
			}
			// Runs after every handled message, so this activity serves only as a loading step
			// before the detail screen or the toast.
			LoadAccountInfoAct.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_account_info);
		uri = getIntent().getData();
		System.out.println("uri-------->" + uri);
		if (uri != null) {
			String account = uri.getQueryParameter("a");
			loadAccountInfo(account);
		} else {
			UIHelper.ToastMessage(LoadAccountInfoAct.this, "数据异常");
			finish();
		}
	}

	private void loadAccountInfo(final String account) {
		new Thread() {
			public void run() {
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("account", account);
				paramters.put("myaccount", AppContext.getUserAccount());
				try {
					String result = NetTool.doPost(
							UrlConfig.PORTAL_ACCOUNT_SINGLE_INFO, paramters);
					// The response is wrapped in brackets so a single account object can go
					// through the list parser; only the first parsed entry is used.
					List<Account> users = Account.parseAccount("[" + result
							+ "]");
					if (users != null && users.size() > 0) {
						Message msg = handler.obtainMessage();
						msg.obj = users.get(0);
						msg.what = ACCOUNT_INFO;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DATA_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
			}
		}.start();
	}
}
