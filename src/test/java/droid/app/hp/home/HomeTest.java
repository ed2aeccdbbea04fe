/*
 * Drives the signed-in home screen, HomeAct, under Robolectric and checks each panel against what
 * Host serves: recommended apps, ads, scenes, tasks, products, cover flows, hot topics, followed
 * accounts and tabs, plus the options menu and exit dialog. setUp starts Host, signs in, builds
 * the activity from the intent the sign-in started and waits for the recommended grid to fill.
 * Panels are reached by container id: panel gives a fragment's root view, grid the first
 * AdapterView under it found by find, names reads item labels from the adapter and item builds one
 * cell so its controls can be clicked. until polls with a bound so a slow load cannot hang a test.
 */
package droid.app.hp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import droid.app.hp.AppContext;
import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.apps.MyAppsAct;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.DownloadService;
import droid.app.hp.common.PerferenceModel;
import droid.app.hp.home.abface.GalleryItemDetail;
import droid.app.hp.home.abface.Product;
import droid.app.hp.home.abface.ProductDetailAct;
import droid.app.hp.repository.AppDetailAct;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.repository.AppsRepositoryAct;
import droid.app.hp.talkgroup.bean.Topic;
import droid.app.hp.talkgroup.ui.TalkGroupAct;
import droid.app.hp.talkgroup.ui.TalkGroupTopicAct;
import droid.app.hp.ui.AddAppAct;
import droid.app.hp.ui.SettingAct;
import droid.app.hp.ui.WebViewQDAct;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private Application app;
	/**
	 * Kept so a test can drive the activity's lifecycle to pause, stop or destroy after setup.
	 */
	private org.robolectric.android.controller.ActivityController<HomeAct> controller;
	private HomeAct home;

	@Before
	public void setUp() {
		Host.start();
		// The helper is kept in a static when the class first loads; each test has a new application.
		ReflectionHelpers.setStaticField(CommonMethodInvokeUtil.class, "mDataBaseHelper", AppContext.getInstance().getDataBaseHelper());
		app = RuntimeEnvironment.getApplication();
		// The sign-in's result is the activity it starts next; that intent is what HomeAct is
		// built with below.
		Intent next = shadowOf(Host.signIn("zhangsan", "123456")).getNextStartedActivity();
		shadowOf(app).getNextStartedService(); // the sign-in's polling
		controller = Robolectric.buildActivity(HomeAct.class, next).setup();
		home = controller.get();
		// Every test starts only after the recommended grid has items, so its assertions on that
		// grid need no waiting of their own.
		until(() -> grid(R.id.fragment_recommend).getCount() > 0);
	}

	/** Lets the work run until done holds (the machines may be slow). */
	private static void until(BooleanSupplier done) {
		// At most twenty rounds; when done never holds, the loop ends quietly and the assertion
		// that follows reports the failure.
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++)
			Host.waitForWork();
	}

	private View panel(int container) {
		// The container must hold a fragment, otherwise getView is called on null and the test
		// fails with a NullPointerException.
		return home.getSupportFragmentManager().findFragmentById(container).getView();
	}

	/** The grid of the panel in this container. */
	private AdapterView<?> grid(int container) {
		return find(panel(container), AdapterView.class);
	}

	/**
	 * Depth-first over the view tree, a parent before its children and children in index order, so
	 * the first match in that order wins; null when nothing matches.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private List<String> names(int container) {
		List<String> out = new ArrayList<String>();
		AdapterView<?> grid = grid(container);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			// Repository apps are listed by app name; any other item falls back to String.valueOf,
			// which gives "null" for a null item.
			out.add(item instanceof AppOfRepository ? ((AppOfRepository) item).getAppName() : String.valueOf(item));
		}
		return out;
	}

	private View item(int container, String name) {
		GridView grid = (GridView) grid(container);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built afresh with no recycled view and matched on its tv_name text;
			// null comes back when no cell has that name.
			View v = grid.getAdapter().getView(i, null, grid);
			if (((TextView) v.findViewById(R.id.tv_name)).getText().toString().equals(name))
				return v;
		}
		return null;
	}

	@Test
	public void signingInOpensHomeWithItsPanelsMenuAndExitDialog() {
		assertEquals(View.GONE, home.findViewById(R.id.fragment_jr).getVisibility()); // not the mobile-finance mode
		// the ad panel shows the promotions running now in every area
		until(() -> find(panel(R.id.fragment_advertise), android.support.v4.view.ViewPager.class).getAdapter().getCount() == 2);
		// The count is asserted again because until returns silently when it gives up.
		assertEquals(2, find(panel(R.id.fragment_advertise), android.support.v4.view.ViewPager.class).getAdapter().getCount());
		assertNotNull(panel(R.id.fragment_hot_topics));

		// items and screens are parallel arrays: the menu item at index i must start the activity
		// at index i.
		int[] items = { R.id.action_repos, R.id.action_myapp, R.id.action_talkgroup, R.id.action_setting };
		Class<?>[] screens = { AppsRepositoryAct.class, MyAppsAct.class, TalkGroupAct.class, SettingAct.class };
		for (int i = 0; i < items.length; i++) {
			// RoboMenuItem carries only the id, so this exercises HomeAct's dispatch on the item
			// id alone.
			home.onOptionsItemSelected(new RoboMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		home.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出?", shadowOf(exit).getMessage().toString());
		// The negative button dismisses the dialog; idling the main looper lets the dismissal run
		// before isShowing is checked, and the activity must stay open.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void recommendedAppsPageAddAndOpenTheirDetail() {
		// Nine recommended apps are expected before the footer is clicked.
		assertEquals(9, names(R.id.fragment_recommend).size());
		TextView more = (TextView) panel(R.id.fragment_recommend).findViewById(R.id.tv_more);
		assertEquals("更多推荐", more.getText().toString());
		// One footer click must change the label to the all-loaded text.
		panel(R.id.fragment_recommend).findViewById(R.id.footer).performClick();
		assertEquals("已加载全部", more.getText().toString());

		// Adding goes through the server, so the state label is polled; the toast is read only
		// after the label has changed.
		item(R.id.fragment_recommend, "会议室预订").findViewById(R.id.iv_add).performClick();
		until(() -> "已添加".equals(((TextView) item(R.id.fragment_recommend, "会议室预订").findViewById(R.id.tv_state)).getText().toString()));
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());

		// Clicking position 1 with a null view must start AppDetailAct with the app at that
		// position as the serializable "APP" extra.
		grid(R.id.fragment_recommend).performItemClick(null, 1, 1);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(AppDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("移动考勤", ((AppOfRepository) detail.getSerializableExtra("APP")).getAppName());
	}

	@Test
	public void aNativeAppIsInstalledFromItsDownloadedFileOrDownloadedByTheService() throws Exception {
		// Storage is marked mounted before the add click, which here shows a confirmation dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		item(R.id.fragment_recommend, "移动考勤").findViewById(R.id.iv_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// Confirming must start DownloadService, since no downloaded file exists yet for this app.
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// the file the service saves is the one looked for
		File apk = new File(AppContext.APK_PATH, "巡检助手1.3.apk");
		// mkdirs ensures the folder exists; createNewFile leaves an empty file, as only its
		// presence under that name is tested.
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		item(R.id.fragment_recommend, "巡检助手").findViewById(R.id.iv_add).performClick();
		Intent installer = shadowOf(app).getNextStartedActivity();
		// With the file present, the add button starts the installer, typed by the APK MIME type,
		// instead of a download and records the package as waiting for install.
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(AppContext.getInstance().getForInstallApps().containsKey("cn.hp.xunjian"));
	}

	@Test
	public void scenesRotateAndRefresh() {
		// The progress bar hides once the scenes have loaded; one more second of looper time lets
		// the first group appear.
		until(() -> panel(R.id.fragment_scene).findViewById(R.id.pb).getVisibility() != View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[移动考勤, 巡检助手]", names(R.id.fragment_scene).toString());
		// tv_change swaps to the next group at once; within six further seconds the timer must
		// bring the first group back by itself.
		panel(R.id.fragment_scene).findViewById(R.id.tv_change).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[网络快报, 通讯录, 知识库, 运维助手]", names(R.id.fragment_scene).toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("[移动考勤, 巡检助手]", names(R.id.fragment_scene).toString());
		panel(R.id.fragment_scene).findViewById(R.id.tv_change).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 网络快报 is already among the user's apps, so its cell shows the added state without any
		// click.
		assertEquals("已添加", ((TextView) item(R.id.fragment_scene, "网络快报").findViewById(R.id.tv_state)).getText().toString());

		item(R.id.fragment_scene, "知识库").findViewById(R.id.iv_add).performClick();
		until(() -> "已添加".equals(((TextView) item(R.id.fragment_scene, "知识库").findViewById(R.id.tv_state)).getText().toString()));
		// After the refresh reloads the scenes, 知识库 must still show as added, so the state comes
		// from the reloaded data rather than from the clicked cell.
		panel(R.id.fragment_scene).findViewById(R.id.tv_refresh).performClick();
		until(() -> panel(R.id.fragment_scene).findViewById(R.id.pb).getVisibility() != View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("已添加", ((TextView) item(R.id.fragment_scene, "知识库").findViewById(R.id.tv_state)).getText().toString()); // kept by the server

		// the turning ends with the panel
		Fragment scenes = home.getSupportFragmentManager().findFragmentById(R.id.fragment_scene);
		// Destroying the activity must remove the panel's pending rotation callback from
		// handlerChange, so no turn runs after the panel is gone.
		controller.pause().stop().destroy();
		Handler turn = ReflectionHelpers.getField(scenes, "handlerChange");
		assertFalse(turn.hasCallbacks(ReflectionHelpers.getField(scenes, "runnable")));
	}

	@Test
	public void tasksOfTheSignedInUserOpenTheirApps() throws Exception {
		// Two tasks are expected for this user, while the other task grid, fragment_task_dw, must
		// stay empty.
		until(() -> grid(R.id.fragment_task_leader).getCount() == 2);
		GridView tasks = (GridView) grid(R.id.fragment_task_leader);
		View first = tasks.getAdapter().getView(0, null, tasks);
		assertEquals("待办工单", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("您有2张工单待处理", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(0, grid(R.id.fragment_task_dw).getCount());

		// The second task opens its app's web page in WebViewQDAct with the page address as the
		// "url" extra.
		tasks.performItemClick(null, 1, 1);
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewQDAct.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/mp/web/kuaibao.html"));

		// an installed app that declares the task's action is started at that action
		ComponentName todo = new ComponentName("cn.hp.gongdan", "cn.hp.gongdan.TodoAct");
		IntentFilter filter = new IntentFilter("cn.hp.gongdan.TODO");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The package manager shadow gets an activity with a filter for the task's action and the
		// default category, which an implicit start needs to resolve.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(todo);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(todo, filter);
		// With a resolvable activity, the first task starts its action and passes the task title
		// as the "type" extra.
		tasks.performItemClick(null, 0, 0);
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent action = shadowOf(app).getNextStartedActivity();
		assertEquals("cn.hp.gongdan.TODO", action.getAction());
		assertEquals("待办工单", action.getStringExtra("type"));
	}

	@Test
	public void jrBannerOpensThePictureThatOnlyItsPasswordCloses() {
		// Only the mobile-finance mode (UrlConfig.JR) shows the banner; it is put where HomeAct puts it.
		home.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_jr, new JRGoodsShowFragment()).commit();
		// Runs the commit now, so panel can find the banner fragment's view.
		home.getSupportFragmentManager().executePendingTransactions();
		View pager = find(panel(R.id.fragment_jr), android.support.v4.view.ViewPager.class);
		// A down and an up at the same spot 50 ms apart form a tap, which must open the full
		// picture with its address as the "image" extra.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		Intent show = shadowOf(app).getNextStartedActivity();
		assertEquals(UrlConfig.baseUrl + "img/banner_full.png", show.getStringExtra("image"));

		// The picture activity is built from the intent the banner started, so it receives the
		// same "image" extra.
		JRPicShowAct pic = Robolectric.buildActivity(JRPicShowAct.class, show).setup().get();
		// Back does not close the picture but opens the password dialog.
		pic.onBackPressed();
		Dialog unlock = ShadowDialog.getLatestDialog();
		((EditText) unlock.findViewById(R.id.et_psw)).setText("0000");
		// A password other than the stored one must keep the activity open.
		unlock.findViewById(R.id.dialog_button_ok).performClick();
		assertFalse(pic.isFinishing());
		// Storing 8642 under jr_pic_psw sets the password the dialog checks; tapping the picture
		// opens the dialog again.
		PerferenceModel.getPM(pic).insertPreference("jr_pic_psw", "8642");
		pic.findViewById(R.id.iv).performClick();
		unlock = ShadowDialog.getLatestDialog();
		((EditText) unlock.findViewById(R.id.et_psw)).setText("8642");
		unlock.findViewById(R.id.dialog_button_ok).performClick();
		// The matching password finishes the activity.
		assertTrue(pic.isFinishing());
	}

	@Test
	public void productsOpenTheirDetailAndTheCoverFlowsTheirPictures() {
		// Waits for both the product grid and the second cover flow, since they load separately.
		until(() -> grid(R.id.fragment_product).getCount() == 3 && grid(R.id.fragment_glcoverflow).getCount() > 0);
		AdapterView<?> products = grid(R.id.fragment_product);
		products.performItemClick(null, 0, 0);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(ProductDetailAct.class.getName(), detail.getComponent().getClassName());
		ProductDetailAct page = Robolectric.buildActivity(ProductDetailAct.class, detail).setup().get();
		assertEquals("光宽带套餐", ((TextView) page.findViewById(R.id.tv_header_title)).getText().toString());
		// The third product has no detail, so a toast is shown and no activity is started.
		products.performItemClick(null, 2, 2);
		assertEquals("暂无该产品详情！", ShadowToast.getTextOfLatestToast());

		// the first cover flow's pictures come from the server that is set, not a fixed address
		Gallery flow = (Gallery) grid(R.id.fragment_coverflow);
		assertEquals(5, flow.getAdapter().getCount());
		// The first picture's address is built from UrlConfig.baseUrl and the download path.
		assertTrue(((String) flow.getAdapter().getItem(0)).startsWith(UrlConfig.baseUrl + "rest/download/down?"));

		Gallery gl = (Gallery) grid(R.id.fragment_glcoverflow);
		// Position 4 of the second flow is sent as the serializable "product" extra, and the
		// detail screen titles itself with that product's name.
		gl.performItemClick(null, 4, 4);
		Intent item = shadowOf(app).getNextStartedActivity();
		assertEquals(GalleryItemDetail.class.getName(), item.getComponent().getClassName());
		assertEquals("企业专线", ((Product) item.getSerializableExtra("product")).getName());
		GalleryItemDetail big = Robolectric.buildActivity(GalleryItemDetail.class, item).setup().get();
		assertEquals("企业专线", ((TextView) big.findViewById(R.id.tv_header_title)).getText().toString());
		controller.pause().stop(); // the endless flow stops the image loader, which the application set up
	}

	@Test
	public void hotTopicsOpenTheTopic() {
		ListView topics = find(panel(R.id.fragment_hot_topics), ListView.class);
		until(() -> topics.getAdapter().getCount() > 2);
		topics.performItemClick(null, 1, 1); // row 0 is the list's header
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(TalkGroupTopicAct.class.getName(), open.getComponent().getClassName());
		// Position 1 is the first topic below the header, sent as the serializable "topic" extra.
		assertEquals("西湖拍摄机位推荐", ((Topic) open.getSerializableExtra("topic")).getName());
	}

	@Test
	public void followedAccountsFirstArticlesShowAndAddFollowsOpensTheSpecialAttentionList() {
		View attention = panel(R.id.fragment_attention);
		until(() -> ((TextView) attention.findViewById(R.id.tv_pro_atten_left)).getText().length() > 0
				&& ((TextView) attention.findViewById(R.id.tv_pro_atten_right)).getText().length() > 0);
		assertEquals("网络运行快报", ((TextView) attention.findViewById(R.id.tv_pro_atten_left)).getText().toString());
		assertEquals("今晚核心机房割接", ((TextView) attention.findViewById(R.id.tv_pro_atten_right)).getText().toString());
		// The flag is reset first, so the assertion below proves the add button set it.
		AddAppAct.isSpecialAttention = false;
		attention.findViewById(R.id.iv_atten_add).performClick();
		assertEquals(AddAppAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AddAppAct.isSpecialAttention);
	}

	@Test
	public void theTabsShowTheFollowedAccountsScanTags() {
		ViewGroup tags = (ViewGroup) panel(R.id.fragment_tab).findViewById(R.id.container_tab);
		until(() -> tags.getChildCount() > 0);
		// Each tag is a group whose first child holds the app_name label.
		TextView first = (TextView) ((ViewGroup) tags.getChildAt(0)).getChildAt(0).findViewById(R.id.app_name);
		assertEquals("运维助手", first.getText().toString());
	}
}
