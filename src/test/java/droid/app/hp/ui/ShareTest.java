/*
 * Tests the share feed and its detail, agree, comment, forward and big-picture screens under
 * Robolectric, each against a server started in setUp. A share is found by id in the data adapter
 * the XListView wraps. It is opened by clicking the list at that index plus one for the header.
 * The detail is built from the started intent. After a change, a new feed or detail is built, so
 * the assertions read what the server returns and not state left in an old screen.
 */
package droid.app.hp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.bean.PortalShare;

/** The 分享 screens: detail, agree, comment, forward and big pictures, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() {
		Host.start();
	}

	private static ShareAct feed() {
		// Building the activity starts the feed load, and Host.waitForWork is called so rows exist
		// before a caller looks for a share.
		ShareAct feed = Robolectric.buildActivity(ShareAct.class).setup().get();
		Host.waitForWork();
		return feed;
	}

	/** The feed's row index of a share. */
	private static int row(ShareAct feed, int shareId) {
		return row((ListView) feed.findViewById(R.id.xlv_share), shareId);
	}

	private static int row(ListView lv, int shareId) {
		// Indices here are those of the wrapped adapter, which leaves out the header; open adds
		// one to turn them into list positions.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++)
			if (((PortalShare) adapter.getWrappedAdapter().getItem(i)).getShare().getId() == shareId)
				return i;
		// A missing share fails the test with its id instead of yielding an index.
		throw new AssertionError("share " + shareId + " not in the feed");
	}

	private static View rowView(ShareAct feed, int shareId) {
		ListView lv = (ListView) feed.findViewById(R.id.xlv_share);
		// The row view is made from the adapter with no recycled view, so its support and forward
		// buttons and their listeners can be reached directly.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(row(feed, shareId), null, lv);
	}

	private static int agreeCount(ShareAct feed, int shareId) {
		ListView lv = (ListView) feed.findViewById(R.id.xlv_share);
		// The count comes from the PortalShare model, not from the row's text.
		return ((PortalShare) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(row(feed, shareId))).getShare().getAgreeCount();
	}

	/** Taps the share's row, as a user does, and runs the detail screen that it starts. */
	private static ShareDetailAct open(ShareAct feed, int shareId) {
		return open((ListView) feed.findViewById(R.id.xlv_share), shareId);
	}

	private static ShareDetailAct open(ListView lv, int shareId) {
		int position = row(lv, shareId) + 1; // the XListView header is position 0
		lv.performItemClick(null, position, position);
		// The intent is taken from the application's queue because the feed may be hosted by
		// another activity, such as MainTabActivity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ShareDetailAct detail = Robolectric.buildActivity(ShareDetailAct.class, intent).setup().get();
		Host.waitForWork();
		return detail;
	}

	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void detailFromTheShareTabShowsShareAndCommentsTenAPage() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		GridView tabs = (GridView) main.findViewById(R.id.portal_bottom_tab);
		// Grid item 3 is the share tab; its feed lives in MainTabActivity's window and is found
		// with MainTabTest.find on the decor view.
		tabs.performItemClick(tabs.getChildAt(3), 3, 3);
		Host.waitForWork();
		ShareDetailAct detail = open((ListView) MainTabTest.find(main.getWindow().getDecorView(), R.id.xlv_share), 2);
		assertEquals("李四的分享", text(detail, R.id.tv_header_title));
		assertEquals("周末去西湖拍的照片，天气真好。", text(detail, R.id.tv_share_detail_text));
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.ll_detail_share_imgs)).getChildCount());
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.lll_share_detail_comment);
		// Comments load ten at a time. Share 2 first shows ten with the 查看更多 footer. One more tap
		// adds the eleventh and hides the footer.
		assertEquals(10, comments.getChildCount());
		assertTrue(MainTabTest.texts(comments.getChildAt(0), new StringBuilder()).toString().startsWith("李四|"));
		assertEquals("查看更多", text(detail, R.id.footer_hint_textview_share_option));

		detail.findViewById(R.id.footer_share_option).performClick();
		Host.waitForWork();
		assertEquals(11, comments.getChildCount());
		assertTrue(MainTabTest.texts(comments.getChildAt(10), new StringBuilder()).toString().contains("拍得真好！"));
		assertEquals(View.GONE, detail.findViewById(R.id.footer_share_option).getVisibility());
	}

	@Test
	public void agreeFromRowAndDetailIsKeptByTheServer() {
		ShareAct feed = feed();
		// The starting count is read first, since other tests on the shared server may already
		// have agreed with share 4.
		int before = agreeCount(feed, 4);
		rowView(feed, 4).findViewById(R.id.ll_share_support).performClick();
		Host.waitForWork();
		// A new feed is built so the count is the server's, not the tapped row's.
		feed = feed();
		assertEquals(before + 1, agreeCount(feed, 4));

		ShareDetailAct detail = open(feed, 4);
		detail.findViewById(R.id.btn_share_detail_option_support).performClick();
		Host.waitForWork();
		// The detail's agree adds a second one, shown as before + 2.
		assertEquals(String.valueOf(before + 2), text(detail, R.id.tv_share_support));
		detail.findViewById(R.id.btn_share_detail_option_support).performClick();
		// Agreeing again in the same detail only shows the toast; the fresh feed proves the server
		// count did not move.
		assertEquals("已经赞过一次了", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 2, agreeCount(feed(), 4));
	}

	@Test
	public void commentWithFaceShowsInTheDetailAndEmptyIsRefused() {
		ShareDetailAct detail = open(feed(), 4);
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.lll_share_detail_comment);
		int count = Integer.parseInt(text(detail, R.id.tv_share_comment));
		detail.findViewById(R.id.btn_share_detail_option_comment).performClick();
		// The comment screen is started for a result with REQUEST_COMMENT; its result is handed
		// back to the detail by hand below.
		ShadowActivity.IntentForResult toComment = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ShareDetailAct.REQUEST_COMMENT, toComment.requestCode);
		CommentShareAct comment = Robolectric.buildActivity(CommentShareAct.class, toComment.intent).setup().get();

		// Sending with no text shows 评论失败 and keeps the comment screen open.
		comment.findViewById(R.id.btn_comment_share).performClick();
		Host.waitForWork();
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());

		((EditText) comment.findViewById(R.id.et_comment_share)).setText("今晚我值班");
		comment.findViewById(R.id.iv_comment_share_face).performClick();
		GridView faces = (GridView) comment.findViewById(R.id.gv_comment_face);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Choosing face 2 is expected to append the marker @%#_IS_FACE_#2@% to the typed text,
		// which the new comment row then shows.
		faces.performItemClick(null, 2, 2);
		comment.findViewById(R.id.btn_comment_share).performClick();
		Host.waitForWork();
		assertTrue(comment.isFinishing());

		// receiveResult passes the comment screen's result code and intent back to the detail.
		// After that, the new comment must come first and the comment count must go up by one.
		shadowOf(detail).receiveResult(toComment.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		Host.waitForWork();
		String first = MainTabTest.texts(comments.getChildAt(0), new StringBuilder()).toString();
		assertTrue(first, first.startsWith("张三|") && first.contains("今晚我值班@%#_IS_FACE_#2@%"));
		assertEquals(String.valueOf(count + 1), text(detail, R.id.tv_share_comment));
		// Reopening share 4 from a new feed confirms the server kept the higher count.
		assertEquals(count + 1, Integer.parseInt(text(open(feed(), 4), R.id.tv_share_comment)));
	}

	@Test
	public void forwardFromRowShowsInMySharesAndFriendsFeed() {
		ShareAct feed = feed();
		// Forwarding share 2 from its row starts ForwardShareAct, which names the original author.
		rowView(feed, 2).findViewById(R.id.ll_share_forward).performClick();
		ForwardShareAct forward = Robolectric.buildActivity(ForwardShareAct.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		assertEquals("李四", text(forward, R.id.tv_forward_share_name));
		((EditText) forward.findViewById(R.id.et_forward_share)).setText("周六一起去西湖");
		forward.findViewById(R.id.btn_forward_share).performClick();
		Host.waitForWork();
		assertTrue(forward.isFinishing());

		feed = feed();
		// The forward must head the friends feed, showing the added text together with the
		// original share's text.
		String friends = MainTabTest.rows((ListView) feed.findViewById(R.id.xlv_share)).get(0);
		assertTrue(friends, friends.startsWith("张三|") && friends.contains("周六一起去西湖") && friends.contains("李四|周末去西湖拍的照片"));
		// The my-shares view must show the same row first.
		feed.findViewById(R.id.btn_my_share).performClick();
		Host.waitForWork();
		assertEquals(friends, MainTabTest.rows((ListView) feed.findViewById(R.id.xlv_share)).get(0));
	}

	@Test
	public void pictureStripOpensTheBigPictures() {
		ShareDetailAct detail = open(feed(), 2);
		// Tapping the picture strip opens CheckBigImgAct for the share's two pictures.
		detail.findViewById(R.id.ll_detail_share_imgs).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(CheckBigImgAct.class.getName(), intent.getComponent().getClassName());
		CheckBigImgAct big = Robolectric.buildActivity(CheckBigImgAct.class, intent).setup().get();
		Host.waitForWork();
		LinearLayout pictures = (LinearLayout) big.findViewById(R.id.ll_big_img_container);
		assertEquals(2, pictures.getChildCount());
		// Each big picture is checked after loading, and each is expected to be 48 pixels wide.
		for (int i = 0; i < 2; i++)
			assertEquals(48, ((BitmapDrawable) ((ImageView) pictures.getChildAt(i)).getDrawable()).getBitmap().getWidth());
	}
}
