/*
 * Tests the contacts and following screens against the PortalServer that Host.start returns,
 * starting each test from MainTabActivity with its third bottom tab selected. Screens are reached
 * by tapping an entry, consuming the recorded activity start and building that activity from its
 * intent, and server calls are given time through Host.waitForWork. The server's data is shared by
 * all tests, so a test that follows, unfollows, deletes or edits something ends by posting the
 * opposite change through the same NetTool calls the app uses. The static
 * AddAppAct.isSpecialAttention is reset to false in setUp because one test sets it to true.
 */
package droid.app.hp.ui;

import static droid.app.hp.ui.MainTabTest.find;
import static droid.app.hp.ui.MainTabTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import droid.app.hp.AppContext;
import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.attention.AttentionDBTool;
import droid.app.hp.bean.Account;
import droid.app.hp.bean.AttentionAccount;
import droid.app.hp.common.NetTool;
import droid.app.hp.ui.contacts.ContactDetailAct;
import droid.app.hp.ui.contacts.ContactsSearchAct;
import droid.app.hp.ui.contacts.MyFriendsAct;
import droid.app.hp.ui.contacts.UserSearchAct;
import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Kept for its port, which builds the account link in
	 * linkWithAnAccountOpensItsDetailThenCloses.
	 */
	private PortalServer server;
	private MainTabActivity main;

	@Before
	public void setUp() {
		server = Host.start();
		AddAppAct.isSpecialAttention = false;
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		GridView tabs = (GridView) main.findViewById(R.id.portal_bottom_tab);
		// Position and id 2 select the third tab, and the wait lets its content load before a test
		// taps its entries.
		tabs.performItemClick(tabs.getChildAt(2), 2, 2);
		Host.waitForWork();
	}

	/** Taps one of the 关注 tab's entries and starts the screen it asks for. */
	private <T extends Activity> T open(int entry, Class<T> type) {
		find(main.getWindow().getDecorView(), entry).performClick();
		return start(type);
	}

	private <T extends Activity> T start(Class<T> type) {
		// Consumes the oldest recorded start, so calls must follow the order in which screens were
		// opened; a wrong class fails here rather than later.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T act = Robolectric.buildActivity(type, intent).setup().get();
		// The wait lets whatever the new screen loads on start arrive before the test reads it.
		Host.waitForWork();
		return act;
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Posts to the server replacement as the app does; the tests share it, so each one undoes its changes this way. */
	private static String post(String url, String... keysAndValues) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		// Keys and values alternate, so ("a", "1", "b", "2") gives {a=1, b=2}; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2)
			p.put(keysAndValues[i], keysAndValues[i + 1]);
		return NetTool.doPost(url, p);
	}

	private static String friends(String type) throws Exception {
		// Returns zhangsan's followed accounts of the given type as raw response text, which the
		// tests search with contains.
		return post(UrlConfig.PORTAL_GET_ACCOUNT_FRIEDNS, "userMyself", "zhangsan", "type", type);
	}

	@Test
	public void searchOpensDetailWhereFollowAndUnfollowChangeTheServer() throws Exception {
		ContactsSearchAct search = open(R.id.btn_contacts_search, ContactsSearchAct.class);
		((EditText) search.findViewById(R.id.search_editer)).setText("QQ");
		search.findViewById(R.id.search_btn).performClick();
		Host.waitForWork();
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		assertEquals("[QQ用户|]", rows(list).toString());
		// The one result sits at adapter position 1, and tapping it starts the detail screen for
		// that account.
		list.performItemClick(null, 1, 1);

		ContactDetailAct detail = start(ContactDetailAct.class);
		assertEquals("qq_8848", text(detail, R.id.tv_useraccount));
		// The QR image must be a bitmap drawable holding a bitmap; any other drawable fails the
		// cast.
		assertNotNull(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.iv_account_info_qr)).getDrawable()).getBitmap());
		Button follow = (Button) detail.findViewById(R.id.btn_addordel);
		assertEquals("关注账号", follow.getText().toString());
		// Each tap switches following and the button label, and the server's friend list is
		// checked after each tap; the second tap leaves the server as it was.
		follow.performClick();
		Host.waitForWork();
		assertEquals("取消关注", follow.getText().toString());
		assertTrue(friends("commonUser").contains("qq_8848"));

		follow.performClick();
		Host.waitForWork();
		assertEquals("关注账号", follow.getText().toString());
		assertFalse(friends("commonUser").contains("qq_8848"));
	}

	/** The first view under root whose text is the given one. */
	private static TextView withText(android.view.View root, String text) {
		// Searches depth-first, checking a view before its children, so the first match in layout
		// order wins; returns null when nothing matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void specialAttentionFollowAsksConditionsSavesThemAndMovesTheRow() throws Exception {
		// Set before AddAppAct is built so that the screen opens in special-attention mode, where
		// following asks for conditions.
		AddAppAct.isSpecialAttention = true;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAppAct.class).putExtra("title", "关注应用");
		AddAppAct add = Robolectric.buildActivity(AddAppAct.class, intent).setup().get();
		Host.waitForWork();
		// btn_not_atten lists the apps not yet followed, and only 资源查查 is expected there.
		add.findViewById(R.id.btn_not_atten).performClick();
		ListView list = (ListView) add.findViewById(R.id.lv_add_app);
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0), rows(list).get(0).contains("资源查查"));
		list.performItemClick(null, 1, 1);

		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ContactDetailAct detail = Robolectric.buildActivity(ContactDetailAct.class, opened).setup().get();
		detail.findViewById(R.id.btn_addordel).performClick();
		// The condition dialog gives its choices no ids, so the 郊县 radio button is found by its
		// text.
		Dialog conditions = ShadowDialog.getLatestDialog();
		((RadioButton) withText(conditions.getWindow().getDecorView(), "郊县")).setChecked(true);
		conditions.findViewById(R.id.btn_search_dialog_send).performClick();
		Host.waitForWork();
		// The saved conditions and message URL are read back from the local attention table for
		// account ziyuan and user zhangsan.
		AttentionAccount saved = AttentionDBTool.get("ziyuan", "zhangsan", detail);
		assertTrue(saved.getSetCondition(), saved.getSetCondition().contains("郊县"));
		assertTrue(saved.getUrl(), saved.getUrl().endsWith("ziyuan/ServiceForAttentionMsg"));

		detail.onBackPressed();
		// Robolectric does not pass results between activities, so the detail's result code and
		// intent are handed to AddAppAct by hand; after that the row leaves the not-followed list
		// and shows under btn_has_atten.
		shadowOf(add).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(rows(list).isEmpty());
		add.findViewById(R.id.btn_has_atten).performClick();
		assertTrue(rows(list).toString(), rows(list).toString().contains("资源查查"));
		// Unfollows ziyuan on the server so that other tests see it as not followed.
		post(UrlConfig.PORTAL_ACCOUNT_ATTENTION_UNSUB, "userMyself", "zhangsan", "userFriend", "ziyuan", "type", "applicationUser");
	}

	@Test
	public void friendsListFiltersAndLongPressUnfollows() throws Exception {
		MyFriendsAct friends = open(R.id.btn_my_friends, MyFriendsAct.class);
		ListView list = (ListView) friends.findViewById(android.R.id.list);
		assertEquals(2, rows(list).size());
		((EditText) friends.findViewById(R.id.search_editer)).setText("王");
		// Filtering by 王 happens on the device with no server call, and two rows become one.
		assertEquals(1, rows(list).size());
		// The long-press listener is called directly at position 1, the filtered row, and it asks
		// whether to delete 王五.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除好友[王五]?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForWork();
		// After the delete is confirmed the filtered list is empty; clearing the filter shows the
		// one friend left, 李四, and the last line follows wangwu again so other tests see two
		// friends.
		assertTrue(rows(list).isEmpty());
		((EditText) friends.findViewById(R.id.search_editer)).setText("");
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0).startsWith("李四|"));
		post(UrlConfig.PORTAL_ACCOUNT_ATTENTION_ADD, "userMyself", "zhangsan", "userFriend", "wangwu", "type", "commonUser");
	}

	@Test
	public void userSearchFindsUsersAndAnEmptyKeywordEndsThePull() {
		UserSearchAct search = Robolectric.buildActivity(UserSearchAct.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		// startRefresh is the list's pull release; with an empty keyword it shows a toast and
		// clears mPullRefreshing instead of searching.
		ReflectionHelpers.callInstanceMethod(list, "startRefresh");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertFalse((Boolean) ReflectionHelpers.getField(list, "mPullRefreshing"));

		EditText editer = (EditText) search.findViewById(R.id.search_editer);
		editer.setText("李");
		// The keyboard's search action runs the query.
		editer.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.waitForWork();
		assertEquals("[李四|]", rows(list).toString());
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started intent carries the tapped Account as a serializable extra.
		assertEquals("李四", ((Account) intent.getSerializableExtra("user")).getName());
	}

	@Test
	public void addListsShowUsersOrAccountsAndFilterOnTheDevice() {
		AddUserAct users = open(R.id.btn_add_user, AddUserAct.class);
		ListView list = (ListView) users.findViewById(R.id.search_listview);
		assertEquals(2, rows(list).size());
		((EditText) users.findViewById(R.id.search_editer)).setText("李");
		users.findViewById(R.id.search_btn).performClick();
		// The keyword filter runs without Host.waitForWork, so it works on the rows already
		// loaded.
		assertEquals(1, rows(list).size());
		// This button loads application accounts from the server, hence the wait before the check.
		users.findViewById(R.id.btn_search_catalog_appuser).performClick();
		Host.waitForWork();
		assertTrue(rows(list).toString(), rows(list).toString().contains("运维助手"));

		// The area is set before the servicer screen opens; that screen lists three accounts and
		// filters them locally, leaving one for 资源.
		AppContext.setArea("0571");
		AddServicerAct servicers = open(R.id.btn_add_servicer, AddServicerAct.class);
		list = (ListView) servicers.findViewById(R.id.list);
		assertEquals(3, rows(list).size());
		((EditText) servicers.findViewById(R.id.search_editer)).setText("资源");
		assertEquals(1, rows(list).size());
	}

	@Test
	public void profileSavesNicknameIntroAndCroppedAvatar() throws Exception {
		AccountInfoAct info = open(R.id.btn_account_info, AccountInfoAct.class);
		assertEquals("张三", text(info, R.id.tv_username));
		assertEquals(android.view.View.GONE, info.findViewById(R.id.btn_acc_inf_active).getVisibility());
		// btn_edit switches editing: the first tap opens the fields, and the second tap saves the
		// nickname, intro and avatar together.
		info.findViewById(R.id.btn_edit).performClick();
		((EditText) info.findViewById(R.id.et_account_info_nickname)).setText("张三丰");
		((EditText) info.findViewById(R.id.et_account_info)).setText("太极");
		info.findViewById(R.id.iv_userface).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the picker starts ACTION_PICK; its result, a content URI, makes the screen
		// start the crop action, whose result carries the cropped bitmap in the data extra.
		shadowOf(pick).clickOnItem(1);
		Intent gallery = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap face = Bitmap.createBitmap(132, 132, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		info.findViewById(R.id.btn_edit).performClick();
		Host.waitForWork();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// parseAccount reads a JSON array, so the single account object is wrapped in brackets.
		Account me = Account.parseAccount("[" + post(UrlConfig.PORTAL_ACCOUNT_SINGLE_INFO, "account", "zhangsan", "myaccount", "zhangsan") + "]").get(0);
		assertEquals("张三丰", me.getName());
		assertEquals("太极", me.getInfo());
		assertTrue(me.getIconUrl(), me.getIconUrl().endsWith(".jpg"));
		java.io.InputStream in = new java.net.URL(me.getIconUrl()).openStream();
		// Reading the first byte, 0xFF as in every JPEG, checks that the icon URL serves the
		// uploaded image.
		assertEquals(0xFF, in.read());
		in.close();

		// A fresh screen shows the saved nickname, which confirms it came back from the server.
		AccountInfoAct again = Robolectric.buildActivity(AccountInfoAct.class).setup().get();
		Host.waitForWork();
		assertEquals("张三丰", text(again, R.id.tv_username));
		Map<String, String> p = new HashMap<String, String>();
		p.put("account", "zhangsan");
		p.put("nick_name", "张三");
		p.put("reg_info", "今天也要好好工作");
		// Restores the original nickname and intro on the shared server, sending no file.
		NetTool.uploadFile2(UrlConfig.MODIFY_ACCOUNT, p, null);
	}

	@Test
	public void quickLoginAccountIsActivatedAndShowsItsPassword() {
		// Written before the screen is built so that it opens as the quick-login account qq_8848.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("useraccount", "qq_8848").commit();
		AccountInfoAct info = Robolectric.buildActivity(AccountInfoAct.class).setup().get();
		Host.waitForWork();
		assertTrue(text(info, R.id.tv_userinfo).contains("QQ快捷登录"));
		Button active = (Button) info.findViewById(R.id.btn_acc_inf_active);
		assertEquals(android.view.View.VISIBLE, active.getVisibility());
		// Activation shows a password in a dialog and hides the button, and a screen built
		// afterwards keeps it hidden, so the activated state is kept.
		active.performClick();
		Host.waitForWork();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("密码:k3j9x2m7", ((TextView) shown.findViewById(R.id.tv_dialog_pasd)).getText().toString());
		assertEquals(android.view.View.GONE, active.getVisibility());

		AccountInfoAct again = Robolectric.buildActivity(AccountInfoAct.class).setup().get();
		Host.waitForWork();
		assertEquals(android.view.View.GONE, again.findViewById(R.id.btn_acc_inf_active).getVisibility());
	}

	@Test
	public void linkWithAnAccountOpensItsDetailThenCloses() {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:" + server.getPort() + "/mp/r?a=lisi"));
		// The manifest's intent filter must send this link to LoadAccountInfoAct.
		assertEquals(LoadAccountInfoAct.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		LoadAccountInfoAct load = Robolectric.buildActivity(LoadAccountInfoAct.class, view).setup().get();
		Host.waitForWork();
		// The loader fetches lisi, starts ContactDetailAct with the account marked as a friend,
		// and then finishes itself.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContactDetailAct.class.getName(), detail.getComponent().getClassName());
		Account lisi = (Account) detail.getSerializableExtra("user");
		assertEquals("李四", lisi.getName());
		assertTrue(lisi.isMyFriend());
		assertTrue(load.isFinishing());
	}
}
