package droid.app.hp.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import droid.app.hp.AppContext;
import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.bean.ShortCutStart;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.db.ShortCutStartDBTool;
import droid.app.hp.repository.AppDetailAct;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.repository.BaseApp;
import droid.app.hp.ui.MainTabActivity;
import droid.app.hp.ui.WebViewQDAct;
import droid.app.hp.widget.drager.AllAppsGridView;
import droid.app.hp.widget.drager.ApplicationsAdapter;

@RunWith(RobolectricTestRunner.class)
public class MyAppsTest {
	private Application app;
	private AppsDragerAct act;

	@Before
	public void setUp() {
		Host.start();
		Host.signIn();
		// The helper is kept in a static when the class first loads; each test has a new application.
		ReflectionHelpers.setStaticField(CommonMethodInvokeUtil.class, "mDataBaseHelper", AppContext.getInstance().getDataBaseHelper());
		// The shortcut table's helper is kept by OpenHelperManager, never released; so is a closed one from an earlier test.
		ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
		ReflectionHelpers.setStaticField(OpenHelperManager.class, "instanceCount", 0);
		app = RuntimeEnvironment.getApplication();
		act = open(new Intent());
	}

	private MyAppsAct open(Intent intent) {
		MyAppsAct a = Robolectric.buildActivity(MyAppsAct.class, intent).setup().get();
		until(() -> ((LinearLayout) a.findViewById(R.id.ll_tabs)).getChildCount() > 1 && grid(a, 0) != null);
		return a;
	}

	private static void until(BooleanSupplier done) {
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++)
			Host.waitForWork();
	}

	private List<String> tabs() {
		List<String> out = new ArrayList<String>();
		LinearLayout tabs = (LinearLayout) act.findViewById(R.id.ll_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++)
			out.add(((TextView) tabs.getChildAt(i)).getText().toString());
		return out;
	}

	private View tab(String name) {
		LinearLayout tabs = (LinearLayout) act.findViewById(R.id.ll_tabs);
		return tabs.getChildAt(tabs().indexOf(name));
	}

	private static AllAppsGridView grid(AppsDragerAct a, int page) {
		return find(a.getWindow().getDecorView(), page);
	}

	private static AllAppsGridView find(View v, int page) {
		if (v instanceof AllAppsGridView && ((ApplicationsAdapter) ((AllAppsGridView) v).getAdapter()).getPosition() == page)
			return (AllAppsGridView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AllAppsGridView found = find(((ViewGroup) v).getChildAt(i), page);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The tab hosts' embedded windows are not searched by findViewById. */
	private static View byId(View v, int id) {
		if (v.getId() == id)
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byId(((ViewGroup) v).getChildAt(i), id);
			if (found != null)
				return found;
		}
		return null;
	}

	private static List<String> names(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++)
			out.add(((MyApp) grid.getAdapter().getItem(i)).getAppName());
		return out;
	}

	private static void click(GridView grid, String name) {
		int pos = names(grid).indexOf(name);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
	}

	private static BaseApp localRow(String appId) {
		try {
			return AppContext.getInstance().getDataBaseHelper().getBaseAppDao().queryBuilder().where().eq("appId", appId).queryForFirst();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private PopupWindow groupPopup(View opener, boolean longClick) {
		if (longClick)
			opener.performLongClick();
		else
			opener.performClick();
		return shadowOf(app).getLatestPopupWindow();
	}

	@Test
	public void myAppsAreGroupedWithTheDefaultGroupFirstAndKeptLocally() {
		assertEquals("默认", tabs().get(0));
		assertTrue(names(grid(act, 0)).toString(), names(grid(act, 0)).contains("网络快报"));
		int work = tabs().indexOf("工作");
		tab("工作").performClick();
		until(() -> grid(act, work) != null);
		assertTrue(names(grid(act, work)).containsAll(java.util.Arrays.asList("资源查查", "培训学习")));
		assertEquals("zhangsan", localRow("1003").getUser());
	}

	@Test
	public void groupsAreAddedRenamedAndDeletedButNotTheDefaultOne() {
		PopupWindow add = groupPopup(act.findViewById(R.id.btn_add_group), false);
		((EditText) add.getContentView().findViewById(R.id.groupName)).setText("常用");
		add.getContentView().findViewById(R.id.optComfirm).performClick();
		until(() -> tabs().contains("常用"));
		assertTrue(tabs().contains("常用"));

		PopupWindow edit = groupPopup(tab("工作"), true);
		assertEquals("工作", ((EditText) edit.getContentView().findViewById(R.id.groupName)).getText().toString());
		((EditText) edit.getContentView().findViewById(R.id.groupName)).setText("办公");
		edit.getContentView().findViewById(R.id.optComfirm).performClick();
		until(() -> tabs().contains("办公"));
		assertFalse(tabs().contains("工作"));
		AppsDragerAct again = open(new Intent()); // the server keeps the new name
		act = again;
		assertTrue(tabs().toString(), tabs().contains("办公") && !tabs().contains("工作"));
		PopupWindow back = groupPopup(tab("办公"), true);
		((EditText) back.getContentView().findViewById(R.id.groupName)).setText("工作");
		back.getContentView().findViewById(R.id.optComfirm).performClick();
		until(() -> tabs().contains("工作"));

		groupPopup(tab("默认"), true).getContentView().findViewById(R.id.optDelete).performClick();
		assertEquals("默认分组不能删除", ShadowToast.getTextOfLatestToast());

		PopupWindow delete = groupPopup(act.findViewById(R.id.btn_add_group), false);
		((EditText) delete.getContentView().findViewById(R.id.groupName)).setText("临时");
		delete.getContentView().findViewById(R.id.optComfirm).performClick();
		until(() -> tabs().contains("临时"));
		groupPopup(tab("临时"), true).getContentView().findViewById(R.id.optDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick(); // outside an ActivityGroup too
		until(() -> !tabs().contains("临时"));
		assertFalse(tabs().contains("临时"));
	}

	@Test
	public void anAppDraggedOntoTheDeleteZoneIsRemoved() throws Exception {
		GridView grid = grid(act, 0);
		int pos = names(grid).indexOf("知识库");
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(pos), pos, pos);
		Host.waitForWork();
		View zone = act.findViewById(R.id.delete_zone);
		assertEquals(View.VISIBLE, zone.getVisibility());
		ViewGroup layer = (ViewGroup) act.findViewById(R.id.drag_layer);
		Rect r = new Rect();
		zone.getDrawingRect(r);
		layer.offsetDescendantRectToMyCoords(zone, r);
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY(), 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg);
		assertEquals("是否卸载应用程序\"知识库\"?", msg.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		until(() -> localRow("1009") == null);
		assertEquals("移除成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(names(grid(act, 0)).contains("知识库"));
		assertEquals(View.GONE, zone.getVisibility());
		act = open(new Intent());
		assertFalse(names(grid(act, 0)).contains("知识库")); // gone from the server too
	}

	@Test
	public void anAppAddedToHomeShowsOnThePortalAndOpensThere() throws Exception {
		AppContext.getInstance().getDataBaseHelper().getBaseAppDao().deleteBuilder().delete(); // no local row yet
		AppsDragerAct home = open(new Intent().putExtra("addToHome", true));
		click(grid(home, 0), "网络快报");
		assertEquals("已添加到首页", ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());
		List<ShortCutStart> rows = ShortCutStartDBTool.getAll(app);
		assertEquals("网络快报", rows.get(0).getApp().getAppName());

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		byId(main.getWindow().getDecorView(), R.id.app).performClick();
		GridView portal = (GridView) byId(main.getWindow().getDecorView(), R.id.gv_fragment);
		until(() -> portal.getAdapter().getCount() == 8 && ((ShortCutStart) portal.getAdapter().getItem(0)).getApp() != null);
		portal.performItemClick(portal.getChildAt(0), 0, 0);
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(WebViewQDAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		portal.performItemClick(portal.getChildAt(1), 1, 1);
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(MyAppsAct.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("addToHome", false));
	}

	@Test
	public void appsOpenByTheirType() {
		click(grid(act, 0), "网络快报");
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewQDAct.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/mp/web/kuaibao.html"));

		int work = tabs().indexOf("工作");
		tab("工作").performClick();
		until(() -> grid(act, work) != null);
		click(grid(act, work), "资源查查");
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent quick = shadowOf(app).getNextStartedActivity();
		assertEquals("droid.app.hp.quickapp.QuickAppAct", quick.getComponent().getClassName());
		assertNotNull(quick.getStringExtra("access_key"));

		click(grid(act, work), "培训学习"); // NATIVE, not installed
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(AppDetailAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("cn.hp.peixun", "cn.hp.peixun.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main.getComponent());
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main.getComponent(), new IntentFilter(Intent.ACTION_MAIN) {
			{
				addCategory(Intent.CATEGORY_LAUNCHER);
			}
		});
		click(grid(act, work), "培训学习");
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("cn.hp.peixun", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		// A copy of the app that is still being added, of another class, stops it from opening.
		BaseApp adding = AppOfRepository.parseAppOfRepository(localRow("1012"));
		AppContext.getInstance().getDownloadingApps().add(adding);
		click(grid(act, work), "培训学习");
		assertEquals("应用正在添加,请稍后...", ShadowToast.getTextOfLatestToast());
		AppContext.getInstance().getDownloadingApps().remove(adding);
	}

	@Test
	public void anInstalledCopyOlderThanTheServersIsNotLatest() {
		PackageInfo info = new PackageInfo();
		info.packageName = "cn.hp.peixun";
		info.versionCode = 10;
		shadowOf(app.getPackageManager()).installPackage(info);
		final List<MyApp> loaded = new ArrayList<MyApp>();
		CommonMethodInvokeUtil.loadApps(new CommonMethodInvokeUtil.InvokeCallBack() {
			@SuppressWarnings("unchecked")
			public void onSuccess(Object data) {
				loaded.addAll((List<MyApp>) data);
			}

			public void onFail(Exception e) {
			}
		});
		until(() -> !loaded.isEmpty());
		for (MyApp a : loaded)
			if ("1012".equals(a.getAppId()))
				assertFalse(a.isLatest());
			else if ("1002".equals(a.getAppId()))
				assertTrue(a.isLatest());
	}
}
