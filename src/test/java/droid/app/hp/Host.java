package droid.app.hp;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import droid.app.hp.ui.login.AreaSelectAct;
import droid.app.hp.ui.login.LoginAct;
import server.PortalServer;

/**
 * The host's part for tests and the start: lets LocalActivityManager (the tab hosts' ActivityGroup)
 * launch child activities under Robolectric, starts the server replacement and writes the
 * server-address setting and the remembered account, as a user would.
 */
public class Host {

	public static PortalServer start() {
		PortalServer server = serve();
		AppContext.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("serviceIp", "127.0.0.1")
				.putString("servicePort", ":" + server.getPort()).putString("useraccount", "zhangsan").commit();
		return server;
	}

	/** The host's part and the server replacement, without any setting written. */
	public static PortalServer serve() {
		Context base = AppContext.getInstance().getBaseContext();
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", base);
		Object pm = base.getPackageManager();
		final IPackageManager real = ReflectionHelpers.getField(pm, "mPM");
		ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(IPackageManager.class.getClassLoader(), new Class<?>[] { IPackageManager.class }, (proxy, method, args) -> {
			if (method.getName().equals("getSdkSandboxPackageName"))
				return "com.android.sdksandbox";
			try {
				return method.invoke(real, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
		return PortalServer.start();
	}

	/** Lets the work threads answer and the main looper run their replies. */
	public static void waitForWork() {
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Signs in through LoginAct as a user would: picks the first area, types account and password, taps 登录. */
	public static LoginAct signIn(String account, String pwd) {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.tv_area).performClick();
		Intent pick = shadowOf(login).getNextStartedActivity();
		AreaSelectAct select = Robolectric.buildActivity(AreaSelectAct.class, pick).setup().get();
		waitForWork();
		((ListView) select.findViewById(R.id.lv_area)).performItemClick(null, 0, 0);
		shadowOf(login).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		((EditText) login.findViewById(R.id.et_username)).setText(account);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		waitForWork();
		return login;
	}

	/** Signs the remembered account in on the server replacement and keeps its token, as the login screen does. */
	public static void signIn() {
		AppContext.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("token", PortalServer.start().signIn("zhangsan")).commit();
	}
}
