/*
 * Robolectric tests that drive the main tab screen and the screens it opens, then check what each
 * one shows. Every test starts from a freshly set-up MainTabActivity. After each action that
 * starts background work, a test calls Host.waitForWork before it looks at the result. The static
 * helpers find, rows and texts turn a view tree into a flat string, so assertions can match text
 * without knowing the row layouts, and MessagesTest reuses them.
 */
package droid.app.hp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import droid.app.hp.Host;
import droid.app.hp.R;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
	private MainTabActivity main;

	@Before
	public void setUp() {
		Host.start();
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/**
	 * Clicks the bottom-grid cell at index, passing the same number as both position and id, so
	 * tab(2) opens the third tab.
	 */
	private void tab(int index) {
		GridView tabs = (GridView) main.findViewById(R.id.portal_bottom_tab);
		tabs.performItemClick(tabs.getChildAt(index), index, index);
		Host.waitForWork();
	}

	/** A view of the tab's screen: embedded windows are not searched by the host's findViewById. */
	private View find(int id) {
		return find(main.getWindow().getDecorView(), id);
	}

	/**
	 * Searches depth-first, checking a view before its children, and returns the first match or
	 * null when no view in the tree has the id.
	 */
	static View find(View view, int id) {
		if (view.getId() == id)
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The texts of a list's rows, between the XListView header and footer. */
	static List<String> rows(ListView lv) {
		// Asks the wrapped adapter rather than the ListView, so header and footer rows are never
		// counted and list index 0 is the first data row.
		List<String> out = new ArrayList<String>();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so rows can be read even
			// when they are not laid out on screen.
			View row = adapter.getWrappedAdapter().getView(i, null, lv);
			out.add(texts(row, new StringBuilder()).toString());
		}
		return out;
	}

	/**
	 * Appends each TextView's text in tree order, each followed by '|', so a row holding two
	 * labels "A" and "B" gives "A|B|".
	 */
	static StringBuilder texts(View view, StringBuilder out) {
		if (view instanceof TextView)
			out.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	@Test
	public void portalTabShowsFourPagesAndSearchOpensAddAppAct() {
		ViewPager pager = (ViewPager) find(R.id.viewpage);
		// The portal pager must hold four pages.
		assertEquals(4, pager.getAdapter().getCount());
		ListView hots = (ListView) find(R.id.pager_content_lv);
		assertTrue(texts(hots, new StringBuilder()).toString().contains("集团公告:"));
		find(R.id.app).performClick();
		Host.waitForWork();
		GridView apps = (GridView) find(R.id.gv_fragment);
		// Eight grid cells, and the last one (index 7) holds only the text checked below.
		assertEquals(8, apps.getAdapter().getCount());
		assertEquals("更多|", texts(apps.getAdapter().getView(7, null, apps), new StringBuilder()).toString());

		EditText search = (EditText) find(R.id.et_portal_search);
		search.setText("运维");
		// The search action starts AddAppAct rather than filtering in place, so the test reads the
		// started intent and builds that activity from it.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AddAppAct.class.getName(), intent.getComponent().getClassName());
		assertEquals("运维", intent.getStringExtra("keyword"));

		AddAppAct add = Robolectric.buildActivity(AddAppAct.class, intent).setup().get();
		Host.waitForWork();
		String found = rows((ListView) add.findViewById(R.id.lv_add_app)).toString();
		assertTrue(found, found.contains("运维助手"));
		assertFalse(found, found.contains("网络快报"));
	}

	@Test
	public void mallTabHasNoScreenAndKeepsTheCurrentOne() {
		View portal = find(R.id.viewpage);
		assertNotNull(portal);
		tab(1);
		// assertSame proves the mall tab left the very same view instance in place instead of
		// inflating a new screen.
		assertSame(portal, find(R.id.viewpage));
	}

	@Test
	public void followTabListsFollowedServiceAccountsFromServer() {
		tab(2);
		ListView list = (ListView) find(android.R.id.list);
		List<String> shown = rows(list);
		assertTrue(shown.toString(), shown.toString().contains("运维助手"));
		assertFalse(shown.toString(), shown.toString().contains("资源查查"));

		((EditText) find(R.id.search_editer)).setText("运维");
		// Typing a filter narrows the list to one row, and clearing it must bring back exactly the
		// original rows in the same order.
		assertEquals(1, rows(list).size());
		((EditText) find(R.id.search_editer)).setText("");
		assertEquals(shown, rows(list));
	}

	@Test
	public void longPressUnfollowsAnAccount() {
		tab(2);
		ListView list = (ListView) find(android.R.id.list);
		List<String> shown = rows(list);
		// The account under test is expected in one of the first two rows.
		int row = shown.get(0).contains("网络快报") ? 0 : 1;
		assertTrue(shown.get(row).contains("网络快报"));
		// List positions count the header row at 0, so the row index is shifted by one: data row 0
		// is position 1.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row + 1, row + 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除应用账号[网络快报]?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForWork();
		assertFalse(rows(list).toString().contains("网络快报"));
	}

	@Test
	public void shareTabListsFriendsSharesThenMine() {
		tab(3);
		ListView list = (ListView) find(R.id.xlv_share);
		List<String> friends = rows(list);
		// At least four rows, with the two friends' names both present.
		assertTrue(friends.toString(), friends.size() >= 4);
		assertTrue(friends.toString(), friends.toString().contains("李四|") && friends.toString().contains("王五|"));

		find(R.id.btn_my_share).performClick();
		Host.waitForWork();
		assertEquals("我的分享", ((TextView) find(R.id.tv_header_title)).getText().toString());
		// After switching to the user's own shares, every row must begin with the same single
		// name.
		for (String row : rows(list))
			assertTrue(row, row.startsWith("张三|"));
	}

	@Test
	public void shareTabOfflineShowsTheCachedFeed() {
		tab(3);
		List<String> online = rows((ListView) find(R.id.xlv_share));
		assertFalse(online.isEmpty());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes ConnectivityManager report no connection, so the ShareAct
		// built next runs its offline path.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShareAct offline = Robolectric.buildActivity(ShareAct.class).setup().get();
		Host.waitForWork();
		// The offline screen must show the same rows the online one loaded before.
		assertEquals(online, rows((ListView) offline.findViewById(R.id.xlv_share)));
	}

	@Test
	public void sentShareShowsInMyShares() {
		tab(3);
		// The edit icon starts SendShareAct; the test builds it from the started intent.
		find(R.id.iv_edit).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SendShareAct send = Robolectric.buildActivity(SendShareAct.class, intent).setup().get();
		((EditText) send.findViewById(R.id.et_send_share)).setText("机房巡检完成");
		send.findViewById(R.id.btn_send_share).performClick();
		Host.waitForWork();
		// A successful send finishes the sending screen.
		assertTrue(send.isFinishing());

		find(R.id.btn_my_share).performClick();
		Host.waitForWork();
		// The new share must be the first row, so the user's own shares are listed newest first.
		assertTrue(rows((ListView) find(R.id.xlv_share)).get(0).contains("机房巡检完成"));
	}

	@Test
	public void talkGroupTabListsGroupsFromServer() {
		tab(4);
		List<String> shown = rows((ListView) find(R.id.xlv_talk_group));
		assertEquals(3, shown.size());
		// Three groups; the first shows its name and the participant count.
		assertTrue(shown.get(0), shown.get(0).contains("运维交流群") && shown.get(0).contains("36人参与"));
	}

	@Test
	public void backAsksBeforeLeaving() {
		// Back must not leave at once; it shows a confirmation dialog with the message and button
		// label checked below.
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("是否退出?", shadowOf(dialog).getMessage().toString());
		assertEquals("确认", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}
}
