package droid.app.hp.appinvoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import droid.app.hp.Host;
import droid.app.hp.repository.AppDetailAct;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.repository.BaseApp;
import droid.app.hp.ui.WebViewQDAct;

/** Apps opened for other apps: the three invoke screens and the receiver's invoke broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AppInvokeTest {
	private Application app;

	@Before
	public void setUp() {
		Host.start();
		Host.signIn();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("userId", "u7").commit();
	}

	private static void until(BooleanSupplier done) {
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++)
			Host.waitForWork();
	}

	private Intent opened(Class<? extends Activity> screen, Intent call) {
		Activity act = Robolectric.buildActivity(screen, call).setup().get();
		until(act::isFinishing);
		assertTrue(act.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void byIdOpensAWebAppWithTheCallersData() {
		Intent call = new Intent().putExtra("appid", "1002").putStringArrayListExtra("data", new ArrayList<String>(Arrays.asList("a=1")));
		Intent web = opened(AppInvokeActV1.class, call);
		assertEquals(WebViewQDAct.class.getName(), web.getComponent().getClassName());
		assertEquals("网络快报", web.getStringExtra("TITLE"));
		assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/mp/web/kuaibao.html?a=1&user=u7"));
	}

	@Test
	public void aNativeAppNotInstalledShowsItsDetail() {
		Intent detail = opened(AppInvokeActV2.class, new Intent().putExtra("appid", "1004"));
		assertEquals(AppDetailAct.class.getName(), detail.getComponent().getClassName());
		assertFalse(((AppOfRepository) detail.getSerializableExtra("APP")).isAdded());
		assertEquals("您还未安装此应用,请先安装此应用！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anInstalledAppWithoutAnEntryEndsTheScreen() {
		PackageInfo info = new PackageInfo();
		info.packageName = "cn.hp.yunwei";
		shadowOf(app.getPackageManager()).installPackage(info);
		assertEquals(null, opened(AppInvokeActV1.class, new Intent().putExtra("appid", "1001")));
		assertEquals("您的应用不符合平台规范,请先至应用仓库获取平台应用！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void byEnglishNameOpensAServiceAppInTheQuickAppScreen() {
		Intent quick = opened(AppInvokeByEnNameActV1.class, new Intent().putExtra("appEnName", "ziyuan"));
		assertEquals("droid.app.hp.quickapp.QuickAppAct", quick.getComponent().getClassName());
		assertEquals(BaseApp.APP_TYPE.SERVICE, ((BaseApp) quick.getSerializableExtra("APP")).getAppType());
	}

	@Test
	public void anUnknownAppIsReported() {
		assertEquals(null, opened(AppInvokeActV1.class, new Intent().putExtra("appid", "9999")));
		assertEquals("应用不存在：9999", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void broadcastsFromOtherAppsOpenAppsToo() {
		app.sendBroadcast(new Intent("ACTION_INVOKEAPP_BY_ID").putExtra("appid", "1006"));
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertNotNull(web);
		assertTrue(web.getStringExtra("url").endsWith("/mp/web/txl.html?user=u7"));

		app.sendBroadcast(new Intent("ACTION_INVOKEAPP").putExtra("appEnName", "kuaibao"));
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("网络快报", shadowOf(app).getNextStartedActivity().getStringExtra("TITLE"));
	}
}
