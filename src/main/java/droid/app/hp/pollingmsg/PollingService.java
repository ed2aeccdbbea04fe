/*
 * Polls the server every 30 s for per-app message counts, but only while the current time lies
 * inside a receive window read from preferences, and notifies each app whose count is new.
 * onStartCommand checks the window, registers the stop-broadcast receiver, stores the time extra
 * and (re)posts the runnable on the service's Handler. Each tick rechecks the window and starts a
 * PollingThread, so the network request runs off the Handler's thread. The threads share
 * paramters, time and curMsg, the last list seen, which decides what counts as new. onDestroy
 * removes the pending tick and the receiver.
 */
package droid.app.hp.pollingmsg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.PerferenceModel;
import droid.app.hp.common.StringUtils;
import droid.app.hp.ui.AppMsgAct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 轮询Service
 * </p>
 *
 */
public class PollingService extends Service {

	public static final String ACTION = "droid.app.hp.pollingmsg.PollingService";
	public static final String STOP_ACTION = "STOP_POLLING";
	private NotificationManager mManager;
	private Notification mNotification;
	private StopSelfReceiver stopSelfReceiver;
	private Map<String, String> paramters;
	private Msg curMsg;
	/**
	 * format parses the built "yyyy-MM-dd HH:mm" bounds back into dates; format1 supplies today's
	 * date part for them.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 给服务器发送的时间 服务器返回此时间段的消息
	 */
	private String time;

	public PollingService() {
		// Created once per service and reused by every poll, which overwrites the same three keys
		// each time.
		paramters = new HashMap<String, String>();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound: no binder is returned.
		return null;
	}

	@Override
	public void onCreate() {
		initNotifiManager();
	}

	/**
	 * Each start (re)starts the poll loop, and only when "now" lies inside today's receive window and
	 * app messages are enabled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 不在接收时段内或未开启接收应用消息时不轮询
		if (!inWindow()) {
			// 2 is START_NOT_STICKY: if the process is killed, the system does not recreate the
			// service until it is started again.
			return 2;
		}
		IntentFilter filter = new IntentFilter(STOP_ACTION);
		if (stopSelfReceiver == null) {
			stopSelfReceiver = new StopSelfReceiver();
		}
		if (Build.VERSION.SDK_INT >= 26) {
			// The flags overload exists from API 26; RECEIVER_NOT_EXPORTED keeps other apps'
			// broadcasts from reaching the receiver.
			registerReceiver(stopSelfReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(stopSelfReceiver, filter);
		}
		// Read once per start and sent by every poll of this run until the next start replaces it.
		time = intent.getStringExtra("time");
		Log.d("-----------?", "time=" + time);
		// Removing the pending runnable first keeps a repeated start from running two 30 s loops
		// side by side.
		handlerChange.removeCallbacks(runnable);
		handlerChange.post(runnable);
		return 2;
	}

	/**
	 * True when "now" lies inside today's receive window and app messages are enabled.
	 */
	private boolean inWindow() {
		Calendar cal = Calendar.getInstance();

		String satrt = format1.format(new Date()) + " "
				+ StringUtils.pad(PerferenceModel.getPM(this).getValue("rec_time_start_hour", 9) + "", 2, '0', false)
				+ ":" + StringUtils.pad(PerferenceModel.getPM(this).getValue("rec_time_start_min", 0) + "", 2, '0', false);
		String end = format1.format(new Date()) + " "
				+ StringUtils.pad(PerferenceModel.getPM(this).getValue("rec_time_end_hour", 17) + "", 2, '0', false)
				+ ":" + StringUtils.pad(PerferenceModel.getPM(this).getValue("rec_time_end_min", 0) + "", 2, '0', false);
		Date cur = cal.getTime();
		Date dateStart = cal.getTime();
		Date dateEnd = cal.getTime();
		// If a bound fails to parse, it keeps the value of cur, so neither before nor after holds
		// for it and the window counts as open.
		try {
			dateStart = format.parse(satrt);
			dateEnd = format.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Example: bounds 9:00 and 17:00 give today at 09:00:00 and 17:00:00. At 08:59 before() is
		// true and at 17:00:30 after() is true, so both are outside. A false recAppMsg is outside
		// at any hour.
		return !(cur.before(dateStart) || cur.after(dateEnd) ||
				!PerferenceModel.getPM(this).getValue("recAppMsg", true));
	}

	private void initNotifiManager() {
		mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		// Only holds the icon, ticker, sound default and time; showNotification copies these into
		// a Notification.Builder.
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = "新应用消息";
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	private void showNotification(M m) {
		mNotification.when = System.currentTimeMillis();
		Intent i = new Intent(this, AppMsgAct.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with the same intent gives every notification one shared PendingIntent;
		// FLAG_IMMUTABLE is required from API 31.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
		// The app id is used as the notification id, so a newer notice for the same id replaces
		// the one already shown.
		mManager.notify(m.getAppId(), new Notification.Builder(this).setSmallIcon(mNotification.icon)
				.setTicker(mNotification.tickerText).setDefaults(mNotification.defaults).setAutoCancel(true)
				.setWhen(mNotification.when).setContentTitle(m.getName())
				.setContentText("您有" + m.getCount() + "条新消息！").setContentIntent(pendingIntent).build());
	}

	@Override
	public void onDestroy() {
		// Without this the queued runnable would keep starting poll threads after the service is
		// gone.
		handlerChange.removeCallbacks(runnable);
		if (stopSelfReceiver != null) {
			unregisterReceiver(stopSelfReceiver);
			stopSelfReceiver = null;
		}
		super.onDestroy();
		System.out.println("Service:onDestroy");
	}

	class PollingThread extends Thread {
		@Override
		public void run() {
			Msg newMsg = null;
			try {
				Log.d("----------PollingThread", "PollingThread start");
				paramters.put("token", AppContext.getToken());
				paramters.put("area", AppContext.getArea());
				paramters.put("time", time);
				String result = NetTool.doPost(AppContext.getInstance().getServiceBaseAddress() + "rest/client/app/msg/polling", paramters);
				Log.d("----------", "result=" + result);
				newMsg = Msg.parse(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed request or parse skips this tick and leaves curMsg as the previous list.
			if (null == newMsg) {
				return;
			}
			List<M> mList = newMsg.getList();
			// The first successful poll of the service's life announces every entry.
			if (curMsg == null) {
				curMsg = newMsg;
				for (M m : mList) {
					showNotification(m);
				}
				return;
			}

			// An entry counts as new unless the previous list holds one with the same name and
			// count. Example: previous A:3, then A:4 and B:1 notifies both; a later A:4 alone
			// notifies nothing.
			boolean had = false;
			for (M m : mList) {
				had = false;
				for (M curM : curMsg.getList()) {
					if (curM.getName().equals(m.getName()) && curM.getCount() == m.getCount()) {
						had = true;
						break;
					}
				}
				if (!had) {
					showNotification(m);
				}
			}

			// Becomes the baseline for the next poll's comparison.
			curMsg = newMsg;

		}
	}

	/**
	 * 接受停止广播
	 *
	 */
	private class StopSelfReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(STOP_ACTION))
				stopSelf();
		}
	}

	/**
	 * Polls now and again every 30000 ms (30 s) while inside the window; the network work runs on
	 * a PollingThread.
	 */
	Handler handlerChange = new Handler();
	Runnable runnable = new Runnable() {
		public void run() {
			if (!inWindow()) {
				// stopSelf leads to onDestroy, which unregisters the receiver; returning here also
				// keeps this tick from rescheduling.
				stopSelf();
				return;
			}
			new PollingThread().start();
			// Rescheduled right after the thread starts, without waiting for its request, so a
			// request slower than 30 s overlaps the next one.
			handlerChange.postDelayed(this, 30000);
		}
	};

}
