/*
 * Robolectric tests of the talk-group screens: each test opens the main screen's talk-group tab,
 * taps a group to start its topic list, and may go on to a topic's screen. Every started screen is
 * rebuilt from the intent that the tap fired. Host.start runs before each test, and
 * Host.waitForWork follows each step that sets off loading, so views are read only after their
 * data has arrived. Rows are compared as strings from MainTabTest.rows, whose fields are split by
 * '|'. Counts are read first and then expected to grow by one, so no starting count is written
 * into the test.
 */
package droid.app.hp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.talkgroup.ui.TalkGroupTopicAct;
import droid.app.hp.talkgroup.ui.TopicListAct;

@RunWith(RobolectricTestRunner.class)
public class TalkGroupTest {

	@Before
	public void setUp() {
		Host.start();
	}

	/**
	 * Returns the index of the first row containing the text. When no row matches, it fails with
	 * the whole list, so the message shows what the list did hold.
	 */
	private static int row(List<String> rows, String text) {
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text))
				return i;
		throw new AssertionError(text + " not in " + rows);
	}

	/** Taps the list's row that shows the text and builds the screen that the tap starts. */
	private static <T extends Activity> T tap(ListView list, String text, Class<T> screen) {
		// performItemClick counts the list's leading header, which rows leaves out, so the text
		// found at row 0 is clicked at position 1.
		int i = row(MainTabTest.rows(list), text) + 1;
		list.performItemClick(null, i, i);
		// Robolectric records the started intent instead of opening the screen, so it is read here
		// and checked against the expected screen class.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built from that same intent, so it gets whatever extras the tap put in.
		// Waiting for work lets its loading finish before the caller reads its views.
		T act = Robolectric.buildActivity(screen, intent).setup().get();
		Host.waitForWork();
		return act;
	}

	/** Tab 4 of the main screen: the talk groups. */
	private static ListView groups() {
		// A new main screen is built on every call, so the returned list reflects the server's
		// current data; the added-topic test relies on this to see the new count.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		GridView tabs = (GridView) main.findViewById(R.id.portal_bottom_tab);
		// Position 4 is the fifth tab. The talk-group list sits in that tab's content, so it is
		// searched for from the window's decor view.
		tabs.performItemClick(tabs.getChildAt(4), 4, 4);
		Host.waitForWork();
		return (ListView) MainTabTest.find(main.getWindow().getDecorView(), R.id.xlv_talk_group);
	}

	private static ListView topics(TopicListAct act) {
		return (ListView) act.findViewById(R.id.xlv_topic);
	}

	/**
	 * Chains two taps: the group in the tab, then the topic in that group's list.
	 */
	private static TalkGroupTopicAct openTopic(String group, String topic) {
		return tap(topics(tap(groups(), group, TopicListAct.class)), topic, TalkGroupTopicAct.class);
	}

	@Test
	public void tappingAGroupListsItsTopics() {
		TopicListAct act = tap(groups(), "运维交流群", TopicListAct.class);
		assertEquals("运维交流群", ((TextView) act.findViewById(R.id.tv_header_title)).getText().toString());
		String shown = MainTabTest.rows(topics(act)).toString();
		// The trailing '|' makes the title match a whole field. A topic from another group must
		// not appear.
		assertTrue(shown, shown.contains("核心机房割接经验|") && shown.contains("发起人:王五"));
		assertFalse(shown, shown.contains("西湖拍摄机位推荐"));
	}

	@Test
	public void addedTopicShowsAndTheGroupCountsIt() {
		// Row 2 is taken to be the group tapped below; its text is kept to compare the topic count
		// at the end.
		String before = MainTabTest.rows(groups()).get(2);
		TopicListAct act = tap(groups(), "新员工之家", TopicListAct.class);
		act.findViewById(R.id.btn_new_topic).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_add_topic_name)).setText("班车时间");
		// With only the name filled in, adding is refused with a toast, and the same dialog is
		// then used for the second try.
		dialog.findViewById(R.id.btn_add_topic).performClick();
		assertEquals("名字或内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.et_add_topic_content)).setText("早班车七点半从园区出发。");
		dialog.findViewById(R.id.btn_add_topic).performClick();
		Host.waitForWork();
		assertFalse(dialog.isShowing());
		// The new topic comes first. startsWith leaves later fields unchecked.
		assertTrue(MainTabTest.rows(topics(act)).get(0).startsWith("班车时间|早班车七点半从园区出发。|发起人:张三|"));
		// The regex keeps the digits between '|' and '话题|'. For example, 'x|3话题|y' gives 3, so the
		// check below expects '|4话题|'.
		int count = Integer.parseInt(before.replaceAll(".*\\|(\\d+)话题\\|.*", "$1"));
		assertTrue(MainTabTest.rows(groups()).get(2).contains("|" + (count + 1) + "话题|"));
	}

	@Test
	public void recommendShowsTheCountTheServerKeeps() {
		TalkGroupTopicAct act = openTopic("摄影爱好者", "西湖拍摄机位推荐");
		Button recom = (Button) act.findViewById(R.id.btn_topic_recom);
		// The text reads '推荐 N'. substring(3) skips the two characters and the space, so '推荐 5'
		// gives 5.
		int count = Integer.parseInt(recom.getText().toString().substring(3));
		recom.performClick();
		Host.waitForWork();
		assertEquals("推荐 " + (count + 1), recom.getText().toString());
		// The button is disabled after one recommendation. Reopening the topic shows that the
		// server kept the new count, not just the button.
		assertFalse(recom.isEnabled());
		act = openTopic("摄影爱好者", "西湖拍摄机位推荐");
		assertEquals("推荐 " + (count + 1), ((Button) act.findViewById(R.id.btn_topic_recom)).getText().toString());
	}

	@Test
	public void repliesToTheTopicAndToAReplyShowAndTheReplierJoins() {
		TalkGroupTopicAct act = openTopic("运维交流群", "核心机房割接经验");
		ListView replies = (ListView) act.findViewById(R.id.xlv_topic_reply);
		assertTrue(MainTabTest.rows(replies).toString().contains("张三|"));
		assertTrue(MainTabTest.rows(replies).toString().contains("分批切换很关键，赞！|"));

		act = openTopic("运维交流群", "光缆巡检路线");
		// Before the replies below, one person takes part.
		assertEquals("1人参与", ((TextView) act.findViewById(R.id.tv_topic_members)).getText().toString());
		replies = (ListView) act.findViewById(R.id.xlv_topic_reply);
		EditText reply = (EditText) act.findViewById(R.id.et_topic_reply);
		reply.setText("收到，明天开始。");
		act.findViewById(R.id.btn_topic_reply).performClick();
		Host.waitForWork();
		// Sending clears the input and puts the new reply at the top of the list.
		assertEquals("", reply.getText().toString());
		assertTrue(MainTabTest.rows(replies).get(0).startsWith("张三|"));

		HeaderViewListAdapter adapter = (HeaderViewListAdapter) replies.getAdapter();
		// The reply button is inside a row, so the row is built from the wrapped adapter, which
		// has no header, and its button is clicked. This fills the input with '回复' plus the
		// replier's name.
		adapter.getWrappedAdapter().getView(0, null, replies).findViewById(R.id.btn_topic_replyer_reply).performClick();
		assertEquals("回复张三：", reply.getText().toString());
		// append keeps that prefix, so the sent reply is the prefix followed by the message.
		reply.append("路线图在群文件里。");
		act.findViewById(R.id.btn_topic_reply).performClick();
		Host.waitForWork();
		assertTrue(MainTabTest.rows(replies).get(0).endsWith("|回复张三：路线图在群文件里。|"));

		// Two replies from one new replier raise the count from 1 to 2, not 3.
		act = openTopic("运维交流群", "光缆巡检路线");
		assertEquals("2人参与", ((TextView) act.findViewById(R.id.tv_topic_members)).getText().toString());
	}
}
