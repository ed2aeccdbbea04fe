/*
 * Runs the settings, update, sign-out, app-message and polling paths under Robolectric against the
 * server Host.start provides. Toggles are switched with raw touch events, and the receive window
 * is set through the latest TimePickerDialog. Values are read back with PerferenceModel. unread
 * asks the server's polling endpoint directly, so counts can be compared before and after a
 * message is opened. PollingService runs through Robolectric service controllers, and its timing
 * through the main looper's clock.
 */
package droid.app.hp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import droid.app.hp.AppContext;
import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.PerferenceModel;
import droid.app.hp.pollingmsg.PollingService;
import droid.app.hp.ui.login.LoginAct;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Each toggle reacts to where the touch lands: in these tests x = 10 switches a toggle off and
	 * x = 70 switches it on, with y fixed at 5.
	 */
	private static void tap(View toggle, float x) {
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
	}

	private static void setTime(int hour, int minute) {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime sets the picker before its positive button confirms it; idling the main
		// looper runs the click's posted work before the preferences are read.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The signed-in user's unread count of an app, as the server replacement holds it. */
	private static int unread(int appId) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("token", AppContext.getToken());
		// The reply's list holds objects with APP_ID and COUNT; an app absent from the list counts
		// as 0 unread.
		JSONArray list = new JSONObject(NetTool.doPost("rest/client/app/msg/polling", p)).getJSONArray("list");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getInt("APP_ID") == appId)
				return list.getJSONObject(i).getInt("COUNT");
		return 0;
	}

	@Test
	public void settingsWriteThePreferencesAndStartOrStopPolling() {
		Host.start();
		SettingAct setting = Robolectric.buildActivity(SettingAct.class).setup().get();
		PerferenceModel pm = PerferenceModel.getPM(setting);
		// The read defaults to true, so false proves the tap wrote the preference.
		tap(setting.findViewById(R.id.tb_auto_check_update), 10);
		assertFalse(pm.getValue("autoCheckUpdate", true));
		tap(setting.findViewById(R.id.tb_rec_app_msg), 10);
		assertFalse(pm.getValue("recAppMsg", true));
		// Turning reception off must broadcast PollingService.STOP_ACTION as the first recorded
		// broadcast.
		Intent stop = shadowOf(AppContext.getInstance()).getBroadcastIntents().get(0);
		assertEquals(PollingService.STOP_ACTION, stop.getAction());
		tap(setting.findViewById(R.id.tb_rec_app_msg), 70);
		assertTrue(pm.getValue("recAppMsg", false));
		// Turning it back on starts PollingService instead.
		assertEquals(PollingService.class.getName(), shadowOf(setting).getNextStartedService().getComponent().getClassName());

		// One tap opens the pickers in turn: the first sets the start and the second the end,
		// which gives the label 08:30 - 18:00.
		setting.findViewById(R.id.tv_rec_time).performClick();
		setTime(8, 30);
		setTime(18, 0);
		assertEquals(8, pm.getValue("rec_time_start_hour", 0));
		assertEquals(30, pm.getValue("rec_time_start_min", 0));
		assertEquals(18, pm.getValue("rec_time_end_hour", 0));
		assertEquals("08:30 - 18:00", ((TextView) setting.findViewById(R.id.tv_rec_time)).getText().toString());

		setting.findViewById(R.id.tv_service_url).performClick();
		// The service address dialog must contain the et_service_ip field.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_service_ip) != null);
	}

	@Test
	public void signOutEndsTheSessionAndOpensLogin() throws Exception {
		Host.start();
		Host.signIn("zhangsan", "123456");
		SettingAct setting = Robolectric.buildActivity(SettingAct.class).setup().get();
		// Signing out must open LoginAct, clear the signed-in state, and make the server answer
		// the old token with 未登录.
		setting.findViewById(R.id.btn_logoff).performClick();
		Host.waitForWork();
		assertEquals(LoginAct.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AppContext.getInstance().isLogined());
		Map<String, String> p = new HashMap<String, String>();
		p.put("token", AppContext.getToken());
		assertTrue(NetTool.doPost("rest/client/app/msg/polling", p).contains("未登录"));
	}

	@Test
	public void updateCheckDownloadsTheNewVersionForTheInstaller() throws Exception {
		Host.start();
		// Mounted external storage is set so the download has somewhere to go.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingAct setting = Robolectric.buildActivity(SettingAct.class).setup().get();
		setting.findViewById(R.id.tv_check_update).performClick();
		Host.waitForWork();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The offer must mention 1.1; its positive button downloads the package and starts an APK
		// view intent for the installer.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForWork();
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must open as a zip holding assets/version.txt, proving the server's
		// package was written to disk.
		try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
			assertTrue(apk.getEntry("assets/version.txt") != null);
		}

		// Raising the installed versionCode to 2 makes the same check report 您当前已经是最新版本.
		shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionCode = 2;
		setting.findViewById(R.id.tv_check_update).performClick();
		Host.waitForWork();
		assertEquals("您当前已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appMessagesAreListedAndOpeningOneMarksItRead() throws Exception {
		Host.start();
		Host.signIn("zhangsan", "123456");
		// The count is read from the server first, since other tests on the shared server may
		// change it.
		int before = unread(101);
		AppMsgAct list = Robolectric.buildActivity(AppMsgAct.class).setup().get();
		Host.waitForWork();
		ListView lv = (ListView) list.findViewById(R.id.lv_app_msg);
		// Three messages are listed; tapping the first opens AppMsgShowAct with its text and app
		// name.
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		AppMsgShowAct show = Robolectric.buildActivity(AppMsgShowAct.class, open).setup().get();
		assertEquals("工单2024-118已超时", ((TextView) show.findViewById(R.id.tv_msg_content)).getText().toString());
		assertEquals("工单系统", ((TextView) show.findViewById(R.id.tv_msg_app)).getText().toString());
		Host.waitForWork();
		// Showing the message must mark it read on the server, lowering the unread count by one.
		assertEquals(before - 1, unread(101));
	}

	@Test
	public void pollingNotifiesInsideTheTimeWindowOnly() {
		Host.start();
		Host.signIn("lisi", "654321");
		PerferenceModel pm = PerferenceModel.getPM(AppContext.getInstance());
		NotificationManager nm = (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// a window that starts at tomorrow's midnight
		pm.insertPreference("rec_time_start_hour", 24);
		// With a start hour of 24, now falls before the window, so one polling run posts no
		// notification.
		Robolectric.buildService(PollingService.class, new Intent()).create().startCommand(0, 1);
		Host.waitForWork();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// the whole day
		pm.insertPreference("rec_time_start_hour", 0);
		pm.insertPreference("rec_time_end_hour", 24);
		// The controller is kept so the stop check at the end can reach the same service.
		ServiceController<PollingService> polling = Robolectric.buildService(PollingService.class, new Intent()).create().startCommand(0, 1);
		Host.waitForWork();
		// The notification is looked up by id 101. It must carry the app's name as title and a
		// one-message text, and its content intent must open AppMsgAct.
		Notification n = shadowOf(nm).getNotification(101);
		assertEquals("工单系统", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("您有1条新消息！", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(AppMsgAct.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// the loop polls every 30 s while inside the window and stops once it has passed
		pm.insertPreference("rec_time_end_hour", 0);
		// An end hour of 0 puts now past the window, so after 30 s of looper time the next round
		// must stop the service itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(shadowOf(polling.get()).isStoppedBySelf());
	}
}
