/*
 * Drives the app repository screen end to end against the server that Host.start brings up, with
 * the user signed in by Host.signIn. setUp builds AppsRepositoryAct and waits for its grid to
 * fill. The helpers then find rows by name, query the local BaseApp table, and poll with until,
 * because results arrive through background work. The tests cover paging, search and the 已添加
 * filter, pull-to-refresh, the detail screen, adding a web app, and the native app path from
 * DownloadService through the install and removal broadcasts. Each test starts from the same first
 * page of twelve apps.
 */
package droid.app.hp.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import droid.app.hp.AppContext;
import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.DownloadService;
import droid.app.hp.ui.WebViewQDAct;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {
	private Application app;
	private AppsRepositoryAct act;
	/**
	 * The repository grid is looked up once, but its adapter changes as pages, searches and
	 * filters load, so each helper reads the adapter again on every call.
	 */
	private GridView grid;

	@Before
	public void setUp() {
		Host.start();
		Host.signIn();
		// The helper is kept in a static when the class first loads; each test has a new application.
		ReflectionHelpers.setStaticField(CommonMethodInvokeUtil.class, "mDataBaseHelper", AppContext.getInstance().getDataBaseHelper());
		app = RuntimeEnvironment.getApplication();
		act = Robolectric.buildActivity(AppsRepositoryAct.class).setup().get();
		grid = (GridView) act.findViewById(R.id.lv);
		// Waits for the first page to load; without this the helpers would see an empty adapter
		// and item would return null.
		until(() -> grid.getAdapter().getCount() > 0);
	}

	/**
	 * Builds each row view afresh with getView(i, null, grid) and returns the first whose tv_name
	 * equals name, or null if none does, so calling state with an absent name throws
	 * NullPointerException.
	 */
	private View item(String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (((TextView) v.findViewById(R.id.tv_name)).getText().toString().equals(name))
				return v;
		}
		return null;
	}

	private String state(String name) {
		return ((TextView) item(name).findViewById(R.id.tv_state)).getText().toString();
	}

	/**
	 * Reads the names from the adapter's AppOfRepository items rather than from views, in the
	 * adapter's order.
	 */
	private List<String> names() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(((AppOfRepository) grid.getAdapter().getItem(i)).getAppName());
		return out;
	}

	private static BaseApp localRow(String appId) {
		try {
			// queryForFirst gives null when no row has this appId, and the removal step waits for
			// that; checked exceptions are wrapped so the lambdas passed to until can call this.
			return AppContext.getInstance().getDataBaseHelper().getBaseAppDao().queryBuilder().where().eq("appId", appId).queryForFirst();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the work run until done holds (the machines may be slow). */
	private static void until(BooleanSupplier done) {
		// Runs at most 20 rounds of Host.waitForWork and stops early once done holds; it returns
		// quietly if done never holds, so every caller asserts the same condition afterwards.
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++)
			Host.waitForWork();
	}

	/** The system's package broadcast, handed to the receivers that the manifest registers for it. */
	private void system(Intent intent) {
		// Calls onReceive directly and synchronously on each receiver that matches the intent, so
		// the app has reacted before the next line runs.
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(intent))
			r.onReceive(app, intent);
	}

	@Test
	public void browsesPagesSearchesAndFiltersByAddedState() {
		assertEquals(12, names().size());
		assertEquals("运维助手", names().get(0)); // newest first
		assertEquals("已添加", state("网络快报"));
		assertEquals("未添加", state("运维助手"));

		AppsRepositoryFragment fragment = (AppsRepositoryFragment) act.getSupportFragmentManager().findFragmentById(R.id.repos_content);
		// Calling the fragment's footer callback directly loads the next page; that page adds one
		// app, taking the count from 12 to 13, and it lands at the end.
		fragment.onFooterRefresh(null);
		until(() -> names().size() == 13);
		assertEquals(13, names().size());
		assertEquals("报表中心", names().get(12));

		((EditText) act.findViewById(R.id.et_search)).setText("快报");
		act.findViewById(R.id.btn_search).performClick();
		until(() -> names().size() == 1);
		assertEquals("[网络快报]", names().toString());

		((EditText) act.findViewById(R.id.et_search)).setText("");
		act.findViewById(R.id.btn_search).performClick();
		// No wait follows the empty search, so the 13 names come back from the list held on the
		// device, not from a new request.
		assertEquals(13, names().size()); // the unfiltered list is kept
		act.findViewById(R.id.btn_filter).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.drawer).getVisibility());
		// Choosing 已添加 closes the drawer and reloads with added apps only: 资源查查 stays and 运维助手
		// goes.
		act.findViewById(R.id.rb_added).performClick();
		until(() -> !names().contains("运维助手"));
		assertTrue(names().toString(), names().contains("资源查查") && !names().contains("运维助手"));
		assertEquals(View.GONE, act.findViewById(R.id.drawer).getVisibility());
	}

	@Test
	public void pullingDownAtTheTopReloads() {
		View pull = act.findViewById(R.id.main_pull_refresh_view);
		// Down at y=10, a move to y=200 and a release make a 190-pixel pull at the top; this
		// starts a header refresh whose text view is child 0 of the pull view.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 200, 0));
		assertTrue(((TextView) ((LinearLayout) pull).getChildAt(0)).getText().toString().contains("正在刷新"));
		until(() -> ((LinearLayout) pull).getChildAt(0).getVisibility() == View.GONE);
		assertEquals(View.GONE, ((LinearLayout) pull).getChildAt(0).getVisibility());
		// After the refresh the grid holds the first page of 12 again.
		assertEquals(12, names().size());
	}

	@Test
	public void tapShowsDetailWithPictures() {
		// Position 0 is the newest app, 运维助手; AppDetailAct is built from the recorded intent so it
		// reads the same extras the grid sent.
		grid.performItemClick(null, 0, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AppDetailAct.class.getName(), intent.getComponent().getClassName());
		AppDetailAct detail = Robolectric.buildActivity(AppDetailAct.class, intent).setup().get();
		assertEquals("运维助手", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("网络运维中心", ((TextView) detail.findViewById(R.id.tv_company)).getText().toString());
		assertEquals("版本：2.1", ((TextView) detail.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("未添加", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
		// The detail screen shows two pictures for this app.
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.ll_imgs)).getChildCount());
	}

	@Test
	public void addsAWebAppThenOpensItWithAnAccessKey() throws Exception {
		// The first tap on a web app that is not yet added adds it: the row turns 已添加, and a
		// BaseApp row for appId 1006 is stored for the signed-in account.
		item("通讯录").findViewById(R.id.iv_add).performClick();
		until(() -> "已添加".equals(state("通讯录")));
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("已添加", state("通讯录"));
		BaseApp row = localRow("1006");
		assertEquals(AppContext.getUserAccount(), row.getUser());

		item("通讯录").findViewById(R.id.iv_add).performClick(); // no phone permission: the device id comes from AppContext
		// Opening the app goes through background work, so the test polls until an activity start
		// is recorded and then consumes it.
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewQDAct.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/mp/web/txl.html"));
		// The access key is checked only by its length, 16 characters.
		assertEquals(16, web.getStringExtra("access_key").length());
		WebViewQDAct page = Robolectric.buildActivity(WebViewQDAct.class, web).setup().get();
		assertEquals("通讯录", ((TextView) page.findViewById(R.id.tv_header_title)).getText().toString());
	}

	@Test
	public void downloadsInstallsAndRemovesANativeApp() throws Exception {
		// With storage mounted the download can finish; aFailedDownloadIsReported sets the storage
		// to removed to reach the failure path instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		item("巡检助手").findViewById(R.id.iv_add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		// Robolectric records the service start without running it, so the test takes the intent
		// and builds DownloadService itself.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());

		// startCommand(0, 1) passes no flags and start id 1, and this begins the download.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		item("巡检助手").findViewById(R.id.iv_add).performClick(); // still downloading
		assertEquals("应用正在添加,请稍后...", ShadowToast.getTextOfLatestToast());
		// Waits until the downloaded package is registered for install, then runs one more round
		// so the installer start and the notification are posted.
		until(() -> AppContext.getInstance().getForInstallApps().containsKey("cn.hp.xunjian"));
		Host.waitForWork();
		File apk = new File(AppContext.APK_PATH, "巡检助手1.3.apk");
		assertTrue(apk.exists());
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// android.title is the key under which Notification keeps its title in extras.
		assertEquals("[巡检助手]下载完成", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));

		// The installer puts the package on the device.
		PackageInfo info = new PackageInfo();
		info.packageName = "cn.hp.xunjian";
		info.versionCode = 13;
		// The package is installed in the shadow package manager before the added-package
		// broadcast, so the device state matches that broadcast.
		shadowOf(app.getPackageManager()).installPackage(info);
		system(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.hp.xunjian")));
		// On the added broadcast the app stores the row for appId 1004 under zhangsan and deletes
		// the downloaded apk.
		until(() -> localRow("1004") != null);
		assertEquals("已添加", state("巡检助手"));
		assertEquals("zhangsan", localRow("1004").getUser());
		assertFalse(apk.exists());

		shadowOf(app.getPackageManager()).deletePackage("cn.hp.xunjian");
		system(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:cn.hp.xunjian")));
		// The removed broadcast deletes the local row and turns the grid row back to 未添加.
		until(() -> localRow("1004") == null);
		assertEquals("未添加", state("巡检助手"));
		assertEquals(null, localRow("1004"));
		// headerRefreshing reloads from the server, so the last check shows the server's state and
		// not only the local table's.
		LinearLayout pull = (LinearLayout) act.findViewById(R.id.main_pull_refresh_view);
		((droid.app.hp.widget.PullToRefreshView) pull).headerRefreshing();
		until(() -> pull.getChildAt(0).getVisibility() == View.GONE);
		assertEquals("未添加", state("巡检助手")); // the server dropped it too
	}

	@Test
	public void aFailedDownloadIsReported() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		item("移动考勤").findViewById(R.id.iv_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// Starts the service by hand, as in the download test; with storage removed the service
		// reports a failure.
		Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		until(() -> "安装包下载失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("安装包下载失败!", ShadowToast.getTextOfLatestToast());
		Intent over = null;
		// Keeps the last ACTION_DOWNLOAD_OVER broadcast; ISSUCCESS is read with a default of true,
		// so a missing extra would also fail the check.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (DownloadService.ACTION_DOWNLOAD_OVER.equals(i.getAction()))
				over = i;
		assertNotNull(over);
		assertFalse(over.getBooleanExtra("ISSUCCESS", true));
		assertEquals("未添加", state("移动考勤"));
	}
}
