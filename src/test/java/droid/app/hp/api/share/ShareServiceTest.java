/*
 * Drives ShareService through its AIDL interface as a client app would. Before each test the
 * server replacement is started, the service is bound by component, and an action callback is
 * registered that records answers as "action=message" on success or "action!message" on failure.
 * Tests call request on the test thread directly; calls that reach the network run on a separate
 * thread, and the test then polls the main looper until answers, server records or file changes
 * appear. The server replacement keeps lists of app uses and uploaded logs, which tests read from
 * an index taken before the call.
 */
package droid.app.hp.api.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import droid.app.hp.AppContext;
import droid.app.hp.Host;
import server.PortalServer;

/** ShareService as another app uses it: bound by its component, asked through IShareService. */
@RunWith(RobolectricTestRunner.class)
public class ShareServiceTest {
	private PortalServer server;
	private IShareService service;
	/**
	 * Filled in arrival order by the action callback; tests compare its string form or read its
	 * last entry.
	 */
	private final List<String> answers = new ArrayList<String>();

	@Before
	public void bind() throws RemoteException {
		// Writes the server address, port and remembered account into the "setting" preferences
		// that the service reads when it answers.
		server = Host.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setComponent(new ComponentName("droid.app.hp", ShareService.class.getName()));
		ShareService running = Robolectric.buildService(ShareService.class, intent).create().get();
		// Robolectric binds no service by itself; mapping the component to the binder from onBind
		// makes bindService hand that binder to the connection.
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), running.onBind(intent));
		app.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IShareService.Stub.asInterface(binder);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback is posted to the main looper, so service stays null until this
		// idle runs it.
		shadowOf(Looper.getMainLooper()).idle();
		service.registerWithActionCallback(new IShareCallbackWithAction.Stub() {
			@Override
			public void onSuccess(String action, String message) {
				answers.add(action + "=" + message);
			}

			@Override
			public void onFailure(String action, String message) {
				answers.add(action + "!" + message);
			}
		});
	}

	/** Calls the service from another thread, as a binder thread does, and lets the replies in. */
	private static void fromBinderThread(Runnable call) throws InterruptedException {
		// Joining before waitForWork makes sure the call has returned, so any replies it posted
		// are there for the looper to run.
		Thread t = new Thread(call);
		t.start();
		t.join();
		Host.waitForWork();
	}

	private static String request(String action) {
		return "{\"action\":\"" + action + "\",\"packageName\":\"com.example.client\"}";
	}

	@Test
	public void requestAnswersEachActionFromTheSettings() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("username", "张三")
				.putString("password", "123456").putString("companyname", "网络运维中心").putString("userInfo", "{\"NAME\":\"张三\"}")
				.putString("userId", "1").commit();
		final List<String> plain = new ArrayList<String>();
		service.registerCallback(new IShareCallback.Stub() {
			@Override
			public void onSuccess(String message) {
				plain.add(message);
			}

			@Override
			public void onFailure(String message) {
				plain.add("!" + message);
			}
		});
		// Ten actions are sent but nine answers are expected on each callback, so getSecret
		// answers on neither; getServerType answers with an empty string.
		for (String action : new String[] { "getUserName", "getIp", "getPort", "getServerType", "getPassword", "getCompany", "getUserInfo", "getBaseUrl", "getUserId", "getSecret" })
			service.request(request(action));
		String port = ":" + server.getPort();
		assertEquals("[getUserName=张三, getIp=127.0.0.1, getPort=" + port + ", getServerType=, getPassword=123456, getCompany=网络运维中心, "
				+ "getUserInfo={\"NAME\":\"张三\"}, getBaseUrl=http://127.0.0.1" + port + "/mp/, getUserId=1]", answers.toString());
		assertEquals("张三", plain.get(0));
		assertEquals(9, plain.size());

		// A request without a packageName is answered as a failure on both callbacks, each with
		// its own message text.
		service.request("{\"action\":\"getIp\"}");
		assertEquals("getIp!数据异常！", answers.get(answers.size() - 1));
		assertEquals("!数据异常", plain.get(plain.size() - 1));
	}

	@Test
	public void isRunningOnlyWhenSignedIn() throws RemoteException {
		assertFalse(service.isRunning("com.example.client"));
		AppContext.getInstance().setLogined(true);
		assertTrue(service.isRunning("com.example.client"));
	}

	@Test
	public void recordAppUseReachesTheServer() throws Exception {
		// Only the entry past this size is read, so records that were already there do not matter.
		int before = server.appUses().size();
		fromBinderThread(() -> {
			try {
				service.recordAppUse("ziyuan", "SERVICE", "资源查查", "1.2");
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		});
		// The upload runs asynchronously; each round of waitForWork takes about a second, so this
		// polls for up to roughly twenty seconds until a new record shows.
		for (int i = 0; i < 20 && server.appUses().size() == before; i++)
			Host.waitForWork();
		JSONObject use = server.appUses().get(before);
		assertEquals("ziyuan", use.getString("appId"));
		assertEquals("SERVICE", use.getString("appType"));
		assertEquals("1.2", use.getString("appVersion"));
		assertEquals("test", use.getString("area"));
	}

	@Test
	public void uploadedLogIsStoredAndDeleted() throws Exception {
		final File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "client-20240601.log");
		try (FileWriter w = new FileWriter(log)) {
			w.write("12:00 启动\n12:01 查询失败");
		}
		int before = server.logs().size();
		fromBinderThread(() -> {
			try {
				service.uploadLog("ziyuan", "SERVICE", "资源查查", "1.2", log.getPath());
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		});
		// The service deletes the file once it has uploaded it, so the file's disappearance marks
		// the upload as done.
		for (int i = 0; i < 20 && log.exists(); i++)
			Host.waitForWork();
		assertFalse(log.exists());
		JSONObject stored = server.logs().get(before);
		// The stored record keys the file's contents by the file's name.
		assertEquals("12:00 启动\n12:01 查询失败", stored.getString("client-20240601.log"));
		assertEquals("1.0", stored.getString("pltVersion"));
		assertEquals("资源查查", stored.getString("appNameCn"));
	}

	@Test
	public void callServiceAnswersThePayloadOrFailure() throws Exception {
		fromBinderThread(() -> {
			try {
				// The first call carries the matching openkey and the second a wrong one; their
				// answers may come in either order, so the checks use contains.
				service.callService("queryResource", "{\"openid\":\"app-ziyuan\",\"openkey\":\"k-20240601\",\"data\":\"<q>机房A</q>\"}");
				service.callService("queryResource", "{\"openid\":\"app-ziyuan\",\"openkey\":\"wrong\",\"data\":\"<q>机房A</q>\"}");
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		});
		for (int i = 0; i < 20 && answers.size() < 2; i++)
			Host.waitForWork();
		assertTrue(answers.toString(), answers.contains("queryResource=<result><service>queryResource</service><area>test</area><data><q>机房A</q></data></result>"));
		assertTrue(answers.toString(), answers.contains("queryResource!服务未成功调用，请确认服务存在并已授权！"));
	}
}
