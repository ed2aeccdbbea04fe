/*
 * Background service that polls for the current user's messages, stores each one and broadcasts
 * it, and also sends messages handed over in start intents. Polling is scheduled on a handler, but
 * each network call runs on its own thread, and the parsed list is posted back so that receive
 * runs on the same thread as the receiver that sets current. Messages from the remote of the open
 * chat are saved as read. A failed send marks its msgheader rows, found by content key, as unsent.
 */
package droid.app.hp.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import droid.app.hp.AppContext;
import droid.app.hp.AppException;
import droid.app.hp.UrlConfig;
import droid.app.hp.bean.CurComuni;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.MsgHeader;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.common.db.DatabaseHelper;
import droid.app.hp.net.ResponseXmlHelper;
import droid.app.hp.ui.contacts.Enum_UserType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息服务：定时取当前用户的新消息，存入msgheader表和对象缓存并广播MSG_RECEIVE(msg、sender、receiver)；
 * 记录打开的聊天(OPENED_/CLOSE_COMMUNICATE)，其中收到的消息记为已读；发送UIHelper.pushMsg交来的消息，失败时记为未发送
 */
public class MsgService extends Service {
	public static final String EXTRA_XML = "xml";
	public static final String EXTRA_FILE = "file";
	/**
	 * Measured from when fetch returns, which happens as soon as its thread starts, not when the
	 * request finishes.
	 */
	private static final long POLL_INTERVAL = 10 * 1000L;

	private final Handler handler = new Handler();
	private CurComuni current;
	private DatabaseHelper databaseHelper;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			fetch();
			handler.postDelayed(this, POLL_INTERVAL);
		}
	};

	private final BroadcastReceiver communicate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (CONSTANT_COMMUNICATE.OPENED_COMMUNICATE.equals(intent.getAction())) {
				// type must name an Enum_UserType constant; valueOf throws on anything else.
				current = new CurComuni(intent.getStringExtra("remote"), Enum_UserType.valueOf(intent.getStringExtra("type")));
			} else {
				// Any other registered action, here CLOSE_COMMUNICATE, clears the open chat.
				current = null;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Paired with releaseHelper in onDestroy.
		databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		IntentFilter filter = new IntentFilter(CONSTANT_COMMUNICATE.OPENED_COMMUNICATE);
		filter.addAction(CONSTANT_COMMUNICATE.CLOSE_COMMUNICATE);
		registerReceiver(communicate, filter);
		// The first fetch runs right away; poll then re-posts itself after each run.
		handler.post(poll);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart with a null intent, or an intent without xml, only keeps polling.
		if (intent != null && intent.hasExtra(EXTRA_XML)) {
			send(intent.getStringExtra(EXTRA_XML), intent.getStringExtra(EXTRA_FILE));
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		unregisterReceiver(communicate);
		OpenHelperManager.releaseHelper();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void fetch() {
		final String me = AppContext.getUserAccount();
		// With no logged-in account this round is skipped, but polling goes on.
		if (StringUtils.isEmpty(me)) {
			return;
		}
		new Thread() {
			public void run() {
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("toUser", me);
				try {
					final List<ResponseMsg> list = ResponseXmlHelper.parse(NetTool.doPost(UrlConfig.PORTAL_GET_MESSAGE, paramters));
					// Hands the list back to the handler's thread, so receive and its read of
					// current stay on one thread.
					handler.post(new Runnable() {
						public void run() {
							for (ResponseMsg msg : list) {
								receive(msg);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void receive(ResponseMsg msg) {
		MsgHeader header = msg.getMsgHeader();
		// Unique cache key. The header stores this key instead of the content, and send's failure
		// update finds rows by such a key.
		String file = "Communicate" + System.nanoTime();
		((AppContext) getApplication()).saveObject(msg.getContent(), file);
		header.setContent(file);
		// E.g. with the chat with A open, a message from A is stored READ and a message from B is
		// stored UNREAD.
		boolean open = current != null && current.getRemote().equals(header.getSender());
		header.setState(open ? MsgHeader.MSG_STATE_READ : MsgHeader.MSG_STATE_UNREAD);
		try {
			databaseHelper.getMsgDao().create(header);
		} catch (Exception e) {
			// A failed insert is only logged; the broadcast below still goes out.
			e.printStackTrace();
		}
		Intent intent = new Intent(CONSTANT_COMMUNICATE.MSG_RECEIVE);
		intent.putExtra("msg", msg);
		intent.putExtra("sender", header.getSender());
		intent.putExtra("receiver", header.getReci());
		sendBroadcast(intent);
	}

	private void send(final String xml, final String file) {
		new Thread() {
			public void run() {
				try {
					String rep = NetUtil.postXMLReq(UrlConfig.PORTAL_SEND_MESSAGE, xml);
					// An empty reply or an error JSON counts as a failure and is handled by the
					// catch below.
					if (StringUtils.isEmpty(rep) || Entity.isErrorResp(rep)) {
						throw new AppException(rep);
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						// Marks every row whose content equals file as unsent; if no row matches,
						// nothing changes.
						databaseHelper.getMsgDao().executeRaw("update msgheader set state = ? where content = ?",
								String.valueOf(MsgHeader.MSG_STATE_UNSEND), file);
					} catch (Exception sqlError) {
						sqlError.printStackTrace();
					}
				}
			}
		}.start();
	}
}
