/*
 * Checks the home screens after Host.start and Host.signIn: HomeAct2 with its ad pager,
 * announcements, app messages and recommended apps; the bar and popup menu of MainHomeTabAct;
 * pull-to-refresh; the floating DesktopLayout window; and the bottom tabs of MainHomeTabAct and
 * CommunityMainTabActivity. Some tabs embed their screen in the host while others start an
 * activity, and the tab tests tell these apart by looking for known view ids under the decor view.
 * Started activities are consumed in order through started, and background loads are awaited with
 * until or Host.waitForWork.
 */
package droid.app.hp.ui;

import static droid.app.hp.ui.MainTabTest.find;
import static droid.app.hp.ui.MainTabTest.rows;
import static droid.app.hp.ui.MainTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import droid.app.hp.DesktopLayout;
import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.adapter.RecommendAppGridViewFragmentAdapter;
import droid.app.hp.apps.MyAppsAct;
import droid.app.hp.bean.PublicMsg;
import droid.app.hp.repository.AppDetailAct;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.repository.AppsRepositoryAct;
import droid.app.hp.talkgroup.ui.TalkGroupAct;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		Host.start();
		Host.signIn();
	}

	/** Lets the work run until done holds (the machines may be slow). */
	private static void until(BooleanSupplier done) {
		// Runs up to 20 rounds and never fails by itself, so callers assert afterwards.
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++)
			Host.waitForWork();
	}

	/**
	 * Collects every view with this id, the root included, in depth-first order into out and
	 * returns out, so a caller can pass a fresh list inline.
	 */
	private static List<View> all(View view, int id, List<View> out) {
		if (view.getId() == id)
			out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all(((ViewGroup) view).getChildAt(i), id, out);
		return out;
	}

	private static String started(Activity from) {
		// Consumes the next recorded start of from and throws NullPointerException if none was
		// recorded.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private HomeAct2 home() {
		HomeAct2 home = Robolectric.buildActivity(HomeAct2.class).setup().get();
		// The ad pager and the message list fill from the server, so this waits for both before
		// any test reads them.
		until(() -> home.findViewById(R.id.vp_advertise) != null && ((ListView) home.findViewById(R.id.lv)).getAdapter().getCount() > 0);
		return home;
	}

	@Test
	public void homeShowsAdsAnnouncementsMessagesAndRecommendedApps() {
		HomeAct2 home = home();
		// The update dialog appears on opening and is checked now, before the back press makes the
		// exit dialog the latest one.
		assertEquals("软件版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("主页", home.getActionBar().getTitle());
		// The ad strip: one page per image the server names; its empty entry is skipped.
		assertEquals(3, ((ViewPager) home.findViewById(R.id.vp_advertise)).getAdapter().getCount());
		// There is one index dot per page, so three pages give three dots.
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.ll_advertise_page_index)).getChildCount());

		// 公告: the newest four; a tap shows one, 更多 lists them all.
		ListView notices = (ListView) home.findViewById(R.id.lv_fragment_home);
		List<String> shown = rows(notices);
		assertEquals(4, shown.size());
		assertTrue(shown.get(0), shown.get(0).startsWith("会议室预订改为线上办理|"));
		// Position 1 holds the first notice that rows reports, and the started intent carries it
		// as public_msg.
		notices.performItemClick(null, 1, 1);
		Intent show = shadowOf(home).getNextStartedActivity();
		assertEquals("会议室预订改为线上办理", ((PublicMsg) show.getSerializableExtra("public_msg")).getTitle());
		AnnouncementShowAct one = Robolectric.buildActivity(AnnouncementShowAct.class, show).setup().get();
		assertTrue(texts(one.getWindow().getDecorView(), new StringBuilder()).toString().contains("会议室一律通过会议室预订应用办理"));
		home.findViewById(R.id.tv_more).performClick();
		AnnouncementAct list = Robolectric.buildActivity(AnnouncementAct.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The full list loads from the server: five notices, against the four on the home screen.
		until(() -> ((ListView) list.findViewById(R.id.lv_announcement)).getAdapter().getCount() == 5);
		assertEquals(5, ((ListView) list.findViewById(R.id.lv_announcement)).getAdapter().getCount());

		// 热议: the signed-in user's app messages, newest first.
		home.findViewById(R.id.tv_hot_consult_msg).performClick();
		// The tab label moves the message pager to page 1, which holds the lv list that home()
		// waited for.
		assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_msg)).getCurrentItem());
		ListView msgs = (ListView) home.findViewById(R.id.lv);
		assertEquals(3, msgs.getAdapter().getCount());
		assertTrue(texts(msgs.getAdapter().getView(0, null, msgs), new StringBuilder()).toString().startsWith("[工单系统]:工单2024-118已超时|"));
		msgs.performItemClick(null, 0, 0);
		assertEquals(AppMsgShowAct.class.getName(), started(home));

		// 外部业务: at most eight recommended apps; a tap opens the app's detail.
		home.findViewById(R.id.tv_external_service).performClick();
		assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_grid)).getCurrentItem());
		GridView recommend = null;
		// Several grids share gv_fragment, so the recommended one is picked by its adapter class,
		// keeping the last match.
		for (View v : all(home.getWindow().getDecorView(), R.id.gv_fragment, new ArrayList<View>()))
			if (((GridView) v).getAdapter() instanceof RecommendAppGridViewFragmentAdapter)
				recommend = (GridView) v;
		assertEquals(8, recommend.getAdapter().getCount());
		// Tapping the first recommended app starts AppDetailAct with that app in the APP extra.
		recommend.performItemClick(recommend.getAdapter().getView(0, null, recommend), 0, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(AppDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("网络快报", ((AppOfRepository) detail.getSerializableExtra("APP")).getAppName());

		home.onBackPressed();
		assertEquals("是否退出?", dialogMessage());
	}

	@Test
	public void embeddedHomeBarShowsItsTitleAndItsMenuOpensTheScreens() {
		MainHomeTabAct main = Robolectric.buildActivity(MainHomeTabAct.class, new Intent(RuntimeEnvironment.getApplication(), MainHomeTabAct.class)).setup().get();
		String shown = texts(main.getWindow().getDecorView(), new StringBuilder()).toString();
		// The decor's texts begin with the title 主页 followed by the 菜单 button.
		assertTrue(shown, shown.startsWith("主页|菜单|"));
		int[] items = { R.id.action_repos, R.id.action_myapp, R.id.action_talkgroup, R.id.action_setting };
		Class<?>[] screens = { AppsRepositoryAct.class, MyAppsAct.class, TalkGroupAct.class, SettingAct.class };
		for (int i = 0; i < items.length; i++) {
			// The popup is opened again on each pass, and each menu item must start the screen at
			// the same index in screens.
			menuButton(main.getWindow().getDecorView()).performClick();
			ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(items[i], 0);
			assertEquals(screens[i].getName(), started(main));
		}
	}

	private static View menuButton(View view) {
		// contentEquals compares the CharSequence directly; the search goes depth-first and
		// returns the first 菜单 text view, or null.
		if (view instanceof TextView && "菜单".contentEquals(((TextView) view).getText()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = menuButton(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void pullingTheListsDownReloadsAndEndsTheSpinner() {
		HomeAct2 home = home();
		ListView notices = (ListView) home.findViewById(R.id.lv_fragment_home);
		View spinner = notices.findViewById(R.id.pg_header_refresh);
		// The list's own release at the top, fully pulled.
		ReflectionHelpers.callInstanceMethod(notices, "startRefresh");
		// The spinner shows while the reload runs and ends INVISIBLE rather than GONE.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		until(() -> spinner.getVisibility() != View.VISIBLE);
		assertEquals(View.INVISIBLE, spinner.getVisibility());

		ViewGroup pull = (ViewGroup) home.findViewById(R.id.main_pull_refresh_view);
		// The same 190-pixel pull, from y=10 to y=200, on the outer pull view; its header, child
		// 0, shows on release and goes GONE when loading ends.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 200, 0));
		assertEquals(View.VISIBLE, pull.getChildAt(0).getVisibility());
		until(() -> pull.getChildAt(0).getVisibility() == View.GONE);
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
	}

	@Test
	public void floatingBarOpensItsScreensAndClosesOnDoubleTap() throws InterruptedException {
		HomeAct2 home = home();
		DesktopLayout desk = null;
		// HomeAct2 adds the bar as a window of its own, so it is found among the window manager's
		// views rather than in the activity layout.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			if (v instanceof DesktopLayout)
				desk = (DesktopLayout) v;
		assertNotNull(desk);
		Class<?>[] screens = { AppsRepositoryAct.class, MyAppsAct.class, TalkGroupAct.class, SettingAct.class };
		for (int i = 0; i < screens.length; i++) {
			// The bar's children, in order, start the same four screens as the menu.
			desk.getChildAt(i).performClick();
			assertEquals(screens[i].getName(), started(home));
		}
		// Two downs at the same point, 300 ms apart both in real time and in event time, make the
		// double tap; idling the main looper then runs the queued removal, after which the window
		// is gone.
		desk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 700, 0));
		Thread.sleep(300);
		desk.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_DOWN, 50, 700, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(desk));
	}

	private static void tab(Activity host, int index) {
		GridView tabs = (GridView) host.findViewById(R.id.portal_bottom_tab);
		// Clicks the child at index with the same position and id, then waits for whatever the tab
		// loads.
		tabs.performItemClick(tabs.getChildAt(index), index, index);
		Host.waitForWork();
	}

	@Test
	public void mainHomeTabsEmbedHomeTalkGroupsAndSettingsAndOpenRepositoryAndMyApps() {
		MainHomeTabAct main = Robolectric.buildActivity(MainHomeTabAct.class, new Intent(RuntimeEnvironment.getApplication(), MainHomeTabAct.class)).setup().get();
		View root = main.getWindow().getDecorView();
		assertNotNull(find(root, R.id.vp_msg));
		// Tabs 1 and 2 start activities and leave the embedded home in place, while tabs 3 and 4
		// embed the talk group list and the settings.
		tab(main, 1);
		assertEquals(AppsRepositoryAct.class.getName(), started(main));
		tab(main, 2);
		assertEquals(MyAppsAct.class.getName(), started(main));
		assertNotNull(find(root, R.id.vp_msg));
		tab(main, 3);
		assertNotNull(find(root, R.id.xlv_talk_group));
		tab(main, 4);
		assertNotNull(find(root, R.id.btn_logoff));
		main.onBackPressed();
		assertEquals("是否退出?", dialogMessage());
	}

	@Test
	public void communityTabsEmbedHomeAndServicesAndKeepTheScreenForShopAndTalk() {
		CommunityMainTabActivity main = Robolectric.buildActivity(CommunityMainTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommunityMainTabActivity.class)).setup().get();
		View root = main.getWindow().getDecorView();
		assertNotNull(find(root, R.id.vp_msg));
		tab(main, 1);
		// Tab 1 replaces the embedded home with the services view.
		View services = find(root, R.id.tv_service_num);
		assertNotNull(services);
		assertEquals(null, find(root, R.id.vp_msg));
		tab(main, 2);
		tab(main, 3);
		// Tabs 2 and 3 leave the services view in place: the same instance is found after both.
		assertSame(services, find(root, R.id.tv_service_num));
	}
}
