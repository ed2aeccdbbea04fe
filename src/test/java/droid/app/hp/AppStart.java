package droid.app.hp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import droid.app.hp.home.HomeAct;
import droid.app.hp.ui.CommunityMainTabActivity;
import droid.app.hp.ui.MainHomeTabAct;
import droid.app.hp.ui.MainTabActivity;
import droid.app.hp.ui.login.AreaSelectAct;
import droid.app.hp.ui.login.LoginAct;
import server.PortalServer;

/**
 * The start: runs the app in Robolectric, its host here. Starts the server replacement, signs in
 * through LoginAct as a new user would (server address, area, account and password), then launches
 * SplashActivity, lets the splash end and follows the app into MainTabActivity, printing and
 * picturing each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		PortalServer server = Host.serve();
		// The device points at this machine, so that nothing is asked of the address the code names.
		AppContext.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("serviceIp", "127.0.0.1")
				.putString("servicePort", ":" + server.getPort()).commit();

		// Sign in as a new user: the update offer, the server-address dialog, an area, account and password, 登录.
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		Host.waitForWork();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		show("update", update.getWindow());
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		login.findViewById(R.id.iv_setting).performClick();
		AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) address.findViewById(R.id.et_service_ip)).setText("127.0.0.1");
		((EditText) address.findViewById(R.id.et_service_port)).setText(String.valueOf(server.getPort()));
		show("address", address.getWindow());
		address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		login.findViewById(R.id.tv_area).performClick();
		Intent pick = shadowOf(login).getNextStartedActivity();
		AreaSelectAct area = Robolectric.buildActivity(AreaSelectAct.class, pick).setup().get();
		Host.waitForWork();
		show("area", area.getWindow());
		((ListView) area.findViewById(R.id.lv_area)).performItemClick(null, 0, 0);
		shadowOf(login).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		show("login", login.getWindow());
		login.findViewById(R.id.btn_login).performClick();
		Host.waitForWork();
		Activity home = Robolectric.buildActivity(HomeAct.class, shadowOf(login).getNextStartedActivity()).setup().get();
		Host.waitForWork();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the scenes' first turn
		show("home", home.getWindow());

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show("splash", splash.getWindow());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		GridView tabs = (GridView) main.findViewById(R.id.portal_bottom_tab);
		for (int tab : new int[] { 0, 2, 3, 4 }) {
			tabs.performItemClick(tabs.getChildAt(tab), tab, tab);
			Host.waitForWork();
			show("tab" + tab, main.getWindow());
		}

		// The two other tab hosts, each started by its own intent; a tab that opens a screen of its own shows that screen.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		tabs(Robolectric.buildActivity(MainHomeTabAct.class, new Intent(main, MainHomeTabAct.class)).setup().get(), "home-tab");
		tabs(Robolectric.buildActivity(CommunityMainTabActivity.class, new Intent(main, CommunityMainTabActivity.class)).setup().get(), "community-tab");
	}

	private static void tabs(Activity host, String name) throws Exception {
		Host.waitForWork();
		GridView tabs = (GridView) host.findViewById(R.id.portal_bottom_tab);
		for (int tab = 0; tab < tabs.getAdapter().getCount(); tab++) {
			tabs.performItemClick(tabs.getChildAt(tab), tab, tab);
			Host.waitForWork();
			Intent opened = shadowOf(host).getNextStartedActivity();
			Activity shown = host;
			if (opened != null) {
				shown = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
				Host.waitForWork();
			}
			show(name + tab, shown.getWindow());
		}
	}

	private static void show(String name, Window window) throws Exception {
		View root = window.getDecorView();
		Bitmap bitmap = draw(root);
		System.out.println("=== " + name + ": " + window.getContext().getClass().getSimpleName());
		print(root);
		File out = new File("target/start-" + name + ".png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("    picture: " + out.getPath());
	}

	private static Bitmap draw(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		settle(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Ends the item animations that grids start on their first drawing, as they would have ended on a device. */
	private static void settle(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			((ViewGroup) view).setLayoutAnimation(null);
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				settle(((ViewGroup) view).getChildAt(i));
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("    " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
