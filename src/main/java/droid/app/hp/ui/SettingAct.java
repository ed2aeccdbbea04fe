/*
 * Settings screen that stores each choice in preferences through PerferenceModel. It has toggles
 * for checking updates at startup and for receiving app messages, a receive period with a start
 * and an end time, and entries for the server address, a manual update check and logging off. The
 * period is picked in two chained dialogs through pickTime, start first and then end, and
 * showRecTime redraws the label after each pick. Dialogs open on host(), so they also work when
 * this screen sits inside a tab container.
 */
package droid.app.hp.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.PerferenceModel;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.UpdateManager;
import droid.app.hp.pollingmsg.PollingService;
import droid.app.hp.ui.login.LoginAct;
import droid.app.hp.widget.togglebutton.OnCheckedChangeListener;
import droid.app.hp.widget.togglebutton.ToggleButton;

/**
 * 设置：启动时检查更新、接收应用消息及其时段、服务器地址、检查更新、退出登录
 */
public class SettingAct extends BaseActivity implements View.OnClickListener {
	private TextView tv_rec_time;
	private PerferenceModel pm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		pm = PerferenceModel.getPM(this);
		ToggleButton tb_auto_update = (ToggleButton) findViewById(R.id.tb_auto_check_update);
		// Both toggles default to on when nothing has been stored yet.
		tb_auto_update.setChecked(pm.getValue("autoCheckUpdate", true));
		tb_auto_update.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(ToggleButton buttonView, boolean isChecked) {
				PerferenceModel.getPM(SettingAct.this).insertPreference("autoCheckUpdate", isChecked);
			}
		});
		ToggleButton tb_rec_app_msg = (ToggleButton) findViewById(R.id.tb_rec_app_msg);
		tb_rec_app_msg.setChecked(pm.getValue("recAppMsg", true));
		tb_rec_app_msg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(ToggleButton buttonView, boolean isChecked) {
				PerferenceModel.getPM(SettingAct.this).insertPreference("recAppMsg", isChecked);
				// Turning message receiving on starts the polling service. Turning it off sends
				// the stop broadcast, limited to this package by setPackage, rather than stopping
				// the service directly.
				if (isChecked) {
					startService(new Intent(SettingAct.this, PollingService.class));
				} else {
					sendBroadcast(new Intent(PollingService.STOP_ACTION).setPackage(getPackageName()));
				}
			}
		});
		tv_rec_time = (TextView) findViewById(R.id.tv_rec_time);
		tv_rec_time.setOnClickListener(this);
		showRecTime();
		findViewById(R.id.tv_service_url).setOnClickListener(this);
		findViewById(R.id.tv_check_update).setOnClickListener(this);
		findViewById(R.id.btn_logoff).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_rec_time:
			// The start picker defaults to 9:00, and only after a time is set does it run the end
			// picker, which defaults to 17:00. Cancelling the first dialog never calls onTimeSet,
			// so the second dialog does not open.
			pickTime("rec_time_start", 9, new Runnable() {
				public void run() {
					pickTime("rec_time_end", 17, null);
				}
			});
			break;
		case R.id.tv_service_url:
			UIHelper.showServiceUrlDialog(host(), true);
			break;
		case R.id.tv_check_update:
			UpdateManager.getUpdateManager().checkAppUpdate(host(), true);
			break;
		case R.id.btn_logoff:
			CommonMethodInvokeUtil.logoff(new CommonMethodInvokeUtil.InvokeCallBack() {
				@Override
				public void onSuccess(Object data) {
					// On a successful logoff, the login flag is cleared and polling is stopped.
					// LoginAct then starts with NEW_TASK|CLEAR_TASK, which empties the current
					// task, so Back cannot return here.
					AppContext.getInstance().setLogined(false);
					sendBroadcast(new Intent(PollingService.STOP_ACTION).setPackage(getPackageName()));
					Intent intent = new Intent(SettingAct.this, LoginAct.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}

				@Override
				public void onFail(Exception e) {
					UIHelper.ToastMessage(SettingAct.this, e.getMessage());
				}
			});
			break;
		}
	}

	/**
	 * 选择时段的起点或终点(键为key加"_hour"/"_min")，选定后运行then
	 */
	private void pickTime(final String key, int defHour, final Runnable then) {
		// The dialog opens in 24-hour mode at the stored time, or at defHour:00 when nothing is
		// stored.
		new TimePickerDialog(host(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Hour and minute are saved under two keys; for example, key "rec_time_start"
				// gives "rec_time_start_hour" and "rec_time_start_min".
				pm.insertPreference(key + "_hour", hourOfDay);
				pm.insertPreference(key + "_min", minute);
				showRecTime();
				if (then != null) {
					then.run();
				}
			}
		}, pm.getValue(key + "_hour", defHour), pm.getValue(key + "_min", 0), true).show();
	}

	/** 嵌在标签页中时，对话框显示在标签页所在的界面上 */
	private Activity host() {
		// getParent() is non-null when this activity is embedded in a parent activity, so dialogs
		// attach to that parent's window.
		return getParent() != null ? getParent() : this;
	}

	private void showRecTime() {
		tv_rec_time.setText(time("rec_time_start", 9) + " - " + time("rec_time_end", 17));
	}

	private String time(String key, int defHour) {
		// Each part is padded with '0' to two characters, so both ends of the period use the same
		// hh:mm form, with the same defaults as pickTime.
		return StringUtils.pad(pm.getValue(key + "_hour", defHour) + "", 2, '0', false) + ":"
				+ StringUtils.pad(pm.getValue(key + "_min", 0) + "", 2, '0', false);
	}
}
