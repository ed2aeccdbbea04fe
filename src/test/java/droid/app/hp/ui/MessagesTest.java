package droid.app.hp.ui;

import static droid.app.hp.ui.MainTabTest.find;
import static droid.app.hp.ui.MainTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.attention.AttentionDBTool;
import droid.app.hp.bean.AttentionAccount;
import droid.app.hp.bean.MsgHeader;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.bean.TextMsg;
import droid.app.hp.common.MsgService;
import droid.app.hp.common.NetUtil;
import droid.app.hp.common.db.DatabaseHelper;
import droid.app.hp.net.RequestXmlHelper;
import droid.app.hp.net.ResponseXmlHelper;
import droid.app.hp.ui.contacts.CommunicateAct;
import droid.app.hp.ui.contacts.ContactDetailAct;
import droid.app.hp.ui.contacts.MyFriendsAct;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() {
		Host.start();
		// OrmLite keeps its helper in a static field, which would carry an earlier test's database over.
		OpenHelperManager.setHelper(null);
		running = null;
	}

	/** What another user sends through the server replacement. */
	static void sendAs(String from, String to, String text) throws Exception {
		NetUtil.postXMLReq(UrlConfig.PORTAL_SEND_MESSAGE, RequestXmlHelper.sendTextXml(to, from, "", text));
	}

	/** Runs the message service as MainTabActivity starts it, so that it fetches once. */
	private static ServiceController<MsgService> running;

	static void service() {
		running = Robolectric.buildService(MsgService.class).create();
		Host.waitForWork();
	}

	/** Hands what UIHelper.pushMsg started to the service. */
	static void pushed() {
		Intent push;
		do
			push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!push.hasExtra(MsgService.EXTRA_XML));
		if (running == null)
			running = Robolectric.buildService(MsgService.class).create();
		running.withIntent(push).startCommand(0, 1);
		Host.waitForWork();
	}

	/** The messages the server holds for a user, as that user's app would fetch them. */
	static List<ResponseMsg> inbox(String user) throws Exception {
		java.util.Map<String, String> p = new java.util.HashMap<String, String>();
		p.put("toUser", user);
		return ResponseXmlHelper.parse(droid.app.hp.common.NetTool.doPost(UrlConfig.PORTAL_GET_MESSAGE, p));
	}

	/** Opens the chat with 李四 from the friends list of the 关注 tab. */
	static CommunicateAct openChat() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		running = Robolectric.buildService(MsgService.class, shadowOf(main).getNextStartedService()).create();
		GridView tabs = (GridView) main.findViewById(R.id.portal_bottom_tab);
		tabs.performItemClick(tabs.getChildAt(2), 2, 2);
		Host.waitForWork();
		find(main.getWindow().getDecorView(), R.id.btn_my_friends).performClick();
		MyFriendsAct friends = Robolectric.buildActivity(MyFriendsAct.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		Host.waitForWork();
		ListView list = (ListView) friends.findViewById(android.R.id.list);
		int row = MainTabTest.rows(list).get(0).startsWith("李四") ? 1 : 2;
		list.performItemClick(null, row, row);
		CommunicateAct chat = Robolectric.buildActivity(CommunicateAct.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		Host.waitForWork();
		return chat;
	}

	static void say(Activity chat, String text) {
		ViewGroup bar = (ViewGroup) chat.findViewById(R.id.bottom_oprate_space);
		((EditText) bar.getChildAt(1)).setText(text);
		bar.getChildAt(2).performClick();
	}

	static List<MsgHeader> stored(String sender) throws Exception {
		DatabaseHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		return db.getMsgDao().queryForEq("sender", sender);
	}

	/** The rows of a chat list. */
	static List<String> chat(ListView lv) {
		List<String> out = new ArrayList<String>();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++)
			out.add(texts(adapter.getWrappedAdapter().getView(i, null, lv), new StringBuilder()).toString());
		return out;
	}

	@Test
	public void serviceStoresAndBroadcastsNewMessagesAndSendsPushedOnes() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(MsgService.class.getName(), started.getComponent() == null ? RuntimeEnvironment.getApplication().getPackageManager()
				.resolveService(started, 0).serviceInfo.name : started.getComponent().getClassName());
		sendAs("wangwu", "zhangsan", "晚上开会");
		service();
		List<MsgHeader> rows = stored("wangwu");
		assertEquals(1, rows.size());
		assertEquals(MsgHeader.MSG_STATE_UNREAD, rows.get(0).getState());
		Intent received = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("MSG_RECEIVE".equals(i.getAction()))
				received = i;
		assertEquals("wangwu", received.getStringExtra("sender"));
		assertEquals("zhangsan", received.getStringExtra("receiver"));
		assertEquals("晚上开会", ((TextMsg) ((ResponseMsg) received.getSerializableExtra("msg")).getContent()).getContent());

		droid.app.hp.common.UIHelper.pushMsg(main, RequestXmlHelper.sendTextXml("nobody", "zhangsan", "", "在吗"), "no_such_file");
		pushed();
	}

	@Test
	public void aFailedSendMarksTheMessageUnsent() throws Exception {
		MsgHeader header = new MsgHeader();
		header.setSender("zhangsan");
		header.setReci("nobody");
		header.setContent("COMMUNICATION_zhangsan_nobody_1");
		header.setState(MsgHeader.MSG_STATE_SENDED);
		OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getMsgDao().create(header);
		droid.app.hp.common.UIHelper.pushMsg(RuntimeEnvironment.getApplication(), RequestXmlHelper.sendTextXml("nobody", "zhangsan", "", "在吗"), header.getContent());
		pushed();
		assertEquals(MsgHeader.MSG_STATE_UNSEND, stored("zhangsan").get(0).getState());
	}

	@Test
	public void chatWithAFriendSendsTextAndPictureAndShowsTheReply() throws Exception {
		CommunicateAct chat = openChat();
		ListView list = (ListView) chat.findViewById(R.id.listview);
		say(chat, "你好李四");
		List<String> rows = chat(list);
		assertTrue(rows.toString(), rows.get(rows.size() - 1).endsWith("你好李四|"));
		pushed();
		assertEquals("你好李四", ((TextMsg) inbox("lisi").get(0).getContent()).getContent());

		ViewGroup bar = (ViewGroup) chat.findViewById(R.id.bottom_oprate_space);
		bar.getChildAt(0).performClick();
		PopupWindow grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((GridView) grid.getContentView()).performItemClick(null, 1, 1);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(pick).clickOnItem(0);
		Intent camera = shadowOf(chat).getNextStartedActivity();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertEquals(rows.size() + 1, chat(list).size());
		pushed();
		String pic = ((droid.app.hp.bean.PicMsg) inbox("lisi").get(0).getContent()).getPic();
		assertTrue(pic, pic.startsWith("http://127.0.0.1"));
		java.io.InputStream in = new java.net.URL(pic).openStream();
		assertEquals(0xFF, in.read());
		in.close();

		sendAs("lisi", "zhangsan", "收到");
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Host.waitForWork();
		rows = chat(list);
		assertTrue(rows.toString(), rows.get(rows.size() - 1).endsWith("收到|"));
		assertEquals(MsgHeader.MSG_STATE_READ, stored("lisi").get(0).getState());

		chat.findViewById(R.id.btn_show_archives).performClick();
		assertEquals(ContactDetailAct.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chatHistoryShowsThreeAPageAndOlderOnPull() {
		CommunicateAct chat = openChat();
		for (String text : new String[] { "一", "二", "三", "四" })
			say(chat, text);
		chat.finish();
		chat = openChat();
		ListView list = (ListView) chat.findViewById(R.id.listview);
		assertEquals(3, chat(list).size());
		chat.onRefresh();
		String all = chat(list).toString();
		assertEquals(4, chat(list).size());
		assertTrue(all, all.contains("一|") && all.contains("二|") && all.contains("三|") && all.contains("四|"));
	}

	private static Activity detail(String type, String body) throws Exception {
		ResponseMsg msg = ResponseXmlHelper.parse("<xml><To>zhangsan</To><From>yunwei</From><CreateTime>2026-12-12 10:00:00</CreateTime><MsgType>"
				+ type + "</MsgType>" + body + "</xml>").get(0);
		droid.app.hp.common.UIHelper.showRespMsg(Robolectric.buildActivity(Activity.class).create().get(), msg);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity act = Robolectric.buildActivity(FragmentContainerAct.class, intent).setup().get();
		Host.waitForWork();
		return act;
	}

	@Test
	public void messageDetailShowsTextImageNewsAndAudio() throws Exception {
		Activity text = detail("text", "<Content>机房巡检完成</Content>");
		assertEquals("机房巡检完成", ((android.widget.TextView) text.findViewById(R.id.tv_msg_info)).getText().toString());

		Activity image = detail("image", "<Pic>http://127.0.0.1:1/none.png</Pic>");
		assertTrue(((android.widget.ImageView) image.findViewById(R.id.iv_pic_msg)).getDrawable() != null);

		Activity news = detail("news", "<Articles><item><Title>割接通知</Title><Description>今晚十点</Description><Url>http://h/a</Url></item></Articles>");
		ListView list = (ListView) news.findViewById(R.id.lv_list_things);
		assertEquals("割接通知|今晚十点|", texts(list.getAdapter().getView(0, null, list), new StringBuilder()).toString());
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewDetailAct.class.getName(), opened.getComponent().getClassName());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
		Activity article = Robolectric.buildActivity(NewDetailAct.class, opened).setup().get();
		assertEquals("割接通知", ((android.widget.TextView) article.findViewById(R.id.tv_header_title)).getText().toString());

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://h/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Activity audio = detail("audio", "<AudioUrl>http://h/a.mp3</AudioUrl><HQAudioUrl>http://h/hq.mp3</HQAudioUrl>");
		android.widget.ImageView player = (android.widget.ImageView) audio.findViewById(R.id.iv_audio_player);
		player.performClick();
		assertEquals(R.drawable.pause, shadowOf(player.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void serviceAccountChatRunsMenusAutoReplyPicturesAndSearch() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		GridView tabs = (GridView) main.findViewById(R.id.portal_bottom_tab);
		tabs.performItemClick(tabs.getChildAt(2), 2, 2);
		Host.waitForWork();
		ListView accounts = (ListView) find(main.getWindow().getDecorView(), android.R.id.list);
		int row = MainTabTest.rows(accounts).indexOf(MainTabTest.rows(accounts).stream().filter(r -> r.startsWith("运维助手")).findFirst().get()) + 1;
		accounts.performItemClick(null, row, row);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity chat = Robolectric.buildActivity(droid.app.hp.ui.contacts.ServicerCommunicateAct.class, open).setup().get();
		Host.waitForWork();
		ListView list = (ListView) chat.findViewById(R.id.listview);
		ViewGroup bar = (ViewGroup) chat.findViewById(R.id.bottom_oprate_space);
		assertEquals(3, bar.getChildCount());

		bar.getChildAt(0).performClick();
		Host.waitForWork();
		List<String> rows = chat(list);
		assertTrue(rows.toString(), rows.get(rows.size() - 1).contains("菜单ORDER_QUERY"));
		bar.getChildAt(1).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/mp/news/help.html"));
		bar.getChildAt(2).performClick();
		((GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		Activity around = Robolectric.buildActivity(AroundThingsAct.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		Host.waitForWork();
		ListView things = (ListView) around.findViewById(R.id.lv_around_things);
		assertEquals(2, things.getAdapter().getCount());
		assertTrue(texts(things.getAdapter().getView(0, null, things), new StringBuilder()).toString().startsWith("今晚核心机房割接|"));

		chat.findViewById(R.id.btn_switch_input).performClick();
		say(chat, "查询工单");
		Host.waitForWork();
		rows = chat(list);
		assertTrue(rows.toString(), rows.get(rows.size() - 1).endsWith("已收到：查询工单|"));

		bar.getChildAt(0).performClick();
		((GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(chat).getNextStartedActivity();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		Host.waitForWork();
		rows = chat(list);
		assertTrue(rows.toString(), rows.get(rows.size() - 1).endsWith("已收到图片|"));

		View panel = chat.findViewById(R.id.bottom_customsearch_space);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(texts(panel, new StringBuilder()).toString().contains("运维助手|yunwei|"));
		((android.widget.RadioButton) ((ViewGroup) ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.search_conditions_table)).getChildAt(0)).getChildAt(1)).getChildAt(0)).setChecked(true);
		chat.findViewById(R.id.btn_search).performClick();
		Host.waitForWork();
		Intent found = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FragmentContainerAct.class.getName(), found.getComponent().getClassName());
		assertEquals("news", ((ResponseMsg) found.getSerializableExtra("responsemsg")).type());
	}

	private static void attention(String account, boolean top) throws Exception {
		AttentionAccount aa = new AttentionAccount();
		aa.setAccount(account);
		aa.setMyAccount("zhangsan");
		aa.setAllCondition("{\"区域\":\"城区|郊县\"}");
		aa.setServiceType("http");
		aa.setUrl(UrlConfig.baseUrl + "android/service/" + account + "/ServiceForAttentionMsg");
		aa.setTop(top);
		aa.setDate(new java.util.Date());
		AttentionDBTool.add(aa, RuntimeEnvironment.getApplication());
	}

	@Test
	public void followedAccountsArticlesWithTopResetAndCancel() throws Exception {
		droid.app.hp.common.NetTool.doPost(UrlConfig.PORTAL_ACCOUNT_ATTENTION_ADD, new java.util.HashMap<String, String>(
				java.util.Map.of("userMyself", "zhangsan", "userFriend", "ziyuan", "type", "applicationUser")));
		attention("yunwei", true);
		attention("ziyuan", false);
		AttentionMoreAct more = Robolectric.buildActivity(AttentionMoreAct.class).setup().get();
		Host.waitForWork();
		ListView list = (ListView) more.findViewById(R.id.plv_atten_more);
		List<String> rows = MainTabTest.rows(list);
		assertEquals(2, rows.size());
		int ziyuan = rows.get(0).startsWith("机房资源盘点") ? 0 : 1;
		View yunweiRow = list.getAdapter().getView(2 - ziyuan, null, list);
		yunweiRow.findViewById(R.id.ll_atten_more_check).performClick();
		Host.waitForWork();
		Activity articles = Robolectric.buildActivity(AttenMoreAriticlesAct.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		assertEquals(2, ((ListView) articles.findViewById(R.id.lv_atten_more_acticles)).getAdapter().getCount());

		View ziyuanRow = list.getAdapter().getView(ziyuan + 1, null, list);
		ziyuanRow.findViewById(R.id.tv_atten_item_more).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.tv_atten_pupu_top).performClick();
		Host.waitForWork();
		assertTrue(AttentionDBTool.isShowTop(more, "ziyuan", "zhangsan"));
		assertFalse(AttentionDBTool.isShowTop(more, "yunwei", "zhangsan"));

		list.getAdapter().getView(ziyuan + 1, null, list).findViewById(R.id.tv_atten_item_more).performClick();
		popup.findViewById(R.id.tv_atten_pupu_reset).performClick();
		android.app.Dialog conditions = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ViewGroup group = (ViewGroup) ((ViewGroup) ((ViewGroup) conditions.findViewById(R.id.tl_search_dialog_conditions)).getChildAt(0)).getChildAt(1);
		((android.widget.RadioButton) group.getChildAt(1)).setChecked(true);
		conditions.findViewById(R.id.btn_search_dialog_send).performClick();
		assertEquals("{\"区域\":\"郊县\"}", AttentionDBTool.get("ziyuan", "zhangsan", more).getSetCondition());

		list.getAdapter().getView(ziyuan + 1, null, list).findViewById(R.id.tv_atten_item_more).performClick();
		popup.findViewById(R.id.tv_atten_pupu_cancel_atten).performClick();
		Host.waitForWork();
		assertEquals("[" + rows.get(1 - ziyuan) + "]", MainTabTest.rows(list).toString());
		assertTrue(AttentionDBTool.get("ziyuan", "zhangsan", more) == null);
		assertTrue(AttentionDBTool.isShowTop(more, "yunwei", "zhangsan"));
	}

	@Test
	public void mapPointInfoRowsOpenTheWebViewOrTheNamedComponent() throws Exception {
		ResponseMsg msg = ResponseXmlHelper.parse("<xml><To>zhangsan</To><From>yunwei</From><MsgType>news</MsgType><Articles>"
				+ "<item><Title>基站详情</Title><Description>城区01</Description><Url>http://h/site</Url></item>"
				+ "<item><Title>热点消息</Title><Description>打开应用</Description><Url>droid.app.hp:droid.app.hp.ui.MoreHotsAct</Url><TargetType>invoke</TargetType></item>"
				+ "</Articles></xml>").get(0);
		Activity info = Robolectric.buildActivity(MapPointInfoAct.class, new Intent().putExtra("responMsg", msg)).setup().get();
		ListView list = (ListView) info.findViewById(R.id.lv_map_point_info);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("http://h/site", shadowOf(info).getNextStartedActivity().getStringExtra("url"));
		list.performItemClick(null, 1, 1);
		assertEquals(MoreHotsAct.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hotMessagesRefreshAndLoadMoreShowTheServersMessages() {
		MoreHotsAct hots = Robolectric.buildActivity(MoreHotsAct.class).setup().get();
		ListView list = (ListView) hots.findViewById(R.id.xlv_more_hots);
		hots.onRefresh();
		Host.waitForWork();
		assertEquals("[集团公告:|年终网络保障动员会周五召开|, 消息:|工单系统今晚升级|]", MainTabTest.rows(list).toString());
		hots.onLoadMore();
		Host.waitForWork();
		assertEquals(2, MainTabTest.rows(list).size());
	}
}
