/*
 * Drives the scan flow under Robolectric. The flow runs from the tab fragment's tags into
 * CaptureActivity, then through a synthetic camera frame, to the activities the decoded text
 * starts. Tags are read from rows inside container_tab. The scanner is built from the intent a tag
 * started, and is handed its preview surface by hand. A code image is painted into an NV21 buffer
 * that goes to the shadow camera's preview callback. The camera is read from CameraManager.get(),
 * so scanner has to run before showToCamera in a test.
 */
package droid.app.hp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.bean.TextMsg;
import droid.app.hp.ui.contacts.ContactDetailAct;
import droid.app.hp.zxing.camera.CameraManager;
import droid.app.hp.zxing.encoding.QRcodeEncode;
import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	private PortalServer server;

	@Before
	public void setUp() {
		// The server is kept because anAccountsOwnCodeOpensThatAccount passes it to
		// QrCodeTest.detail for the account link's port.
		server = Host.start();
		// the phone is set to silent, so the scanner vibrates without its beep
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	/** The tab fragment on its host, with the tags loaded. */
	private static TabFragment tabs() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment goes into android.R.id.content of a bare FragmentActivity, and its view is
		// read only after Host.waitForWork returns.
		TabFragment tabs = new TabFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commit();
		Host.waitForWork();
		return tabs;
	}

	private static List<String> tagNames(TabFragment tabs) {
		List<String> out = new ArrayList<String>();
		// container_tab holds rows, each holding tag views; a child without an app_name view adds
		// nothing to the list.
		ViewGroup tags = (ViewGroup) tabs.getView().findViewById(R.id.container_tab);
		for (int r = 0; r < tags.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) tags.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				TextView name = (TextView) row.getChildAt(i).findViewById(R.id.app_name);
				if (name != null)
					out.add(name.getText().toString());
			}
		}
		return out;
	}

	private static View tag(TabFragment tabs, String name) {
		// Only the first row is searched, so a tag placed in a later row fails with the
		// AssertionError below.
		ViewGroup row = (ViewGroup) ((ViewGroup) tabs.getView().findViewById(R.id.container_tab)).getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			TextView tv = (TextView) row.getChildAt(i).findViewById(R.id.app_name);
			if (tv != null && tv.getText().toString().equals(name))
				return row.getChildAt(i);
		}
		throw new AssertionError("no tag " + name);
	}

	/** Opens the scanner with the intent, and lets the camera's preview start as the surface appears. */
	private static ActivityController<CaptureActivity> scanner(Intent intent) {
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		CaptureActivity act = c.get();
		// surfaceCreated is called directly with the preview_view holder; showToCamera later reads
		// the camera field of CameraManager, which this step is expected to have set.
		act.surfaceCreated(((SurfaceView) act.findViewById(R.id.preview_view)).getHolder());
		return c;
	}

	/** The camera hands a preview frame (NV21) showing the image inside the viewfinder. */
	private static void showToCamera(Bitmap image) {
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		Rect frame = CameraManager.get().getFramingRectInPreview();
		// NV21 is a full-size luminance plane followed by interleaved chroma at quarter size, so
		// the buffer is width*height*3/2 bytes; a 480x320 preview gives 153600 + 76800 = 230400.
		byte[] yuv = new byte[size.width * size.height * 3 / 2];
		// Luminance 255 turns the whole frame white, so only the framing rect carries the image.
		java.util.Arrays.fill(yuv, (byte) 255);
		// Every chroma byte from width*height to the end is 128, the neutral value, so the frame
		// stays greyscale.
		java.util.Arrays.fill(yuv, size.width * size.height, yuv.length, (byte) 128);
		for (int y = 0; y < frame.height(); y++)
			for (int x = 0; x < frame.width(); x++) {
				// Nearest-neighbour scaling of the image onto the framing rect: with a 200-pixel
				// wide frame and a 400-pixel wide image, frame column 10 reads image column
				// 10*400/200 = 20.
				int pixel = image.getPixel(x * image.getWidth() / frame.width(), y * image.getHeight() / frame.height());
				// The red channel becomes the luminance, so a black or white code pixel gives 0 or
				// 255; the index places frame row y and column x at their spot in the full
				// preview.
				yuv[(frame.top + y) * size.width + frame.left + x] = (byte) Color.red(pixel);
			}
		shadowOf(camera).invokePreviewCallback(yuv);
		Host.waitForWork();
	}

	@Test
	public void theNearbyTabListsTheFollowedAccountsWithTheMapCapacity() throws Exception {
		// the user follows 网络快报 (the shared server may hold an unfollow from another test)
		java.util.Map<String, String> follow = new java.util.HashMap<String, String>();
		follow.put("userMyself", "zhangsan");
		follow.put("userFriend", "kuaibao");
		follow.put("type", "applicationUser");
		// The follow is posted straight to the server before the fragment loads, so the nearby
		// list below always has the followed account to show.
		droid.app.hp.common.NetTool.doPost("android/friends/add", follow);
		TabFragment tabs = tabs();
		// Before the bar entry is tapped, only one tag is shown.
		assertEquals(java.util.Arrays.asList("运维助手"), tagNames(tabs));
		ViewGroup bar = (ViewGroup) tabs.getView().findViewById(R.id.container_ll);
		// Bar child 1 is the 周边应用 entry; tapping it adds the followed account's tag after the
		// existing one.
		assertEquals("周边应用", ((TextView) bar.getChildAt(1).findViewById(R.id.tv_table_title)).getText().toString());
		bar.getChildAt(1).performClick();
		assertEquals(java.util.Arrays.asList("运维助手", "网络快报"), tagNames(tabs));
	}

	@Test
	public void aScannedCodeGoesToTheScanMenuAndItsReplyOpens() {
		TabFragment tabs = tabs();
		tag(tabs, "运维助手").performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The 运维助手 tag must start CaptureActivity, and that same intent, with its extras, builds
		// the scanner.
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<CaptureActivity> c = scanner(intent);
		CaptureActivity act = c.get();
		ViewGroup menus = (ViewGroup) act.findViewById(R.id.act_barcode_grid);
		// For this account the scan menu grid holds two entries, and 查设备 comes first.
		assertEquals(2, menus.getChildCount());
		assertEquals("查设备", ((TextView) menus.getChildAt(0)).getText().toString());
		try {
			// Any exception from encoding or decoding is rethrown as an AssertionError with it as
			// the cause.
			showToCamera(QRcodeEncode.Create2DCode("6901234567892"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertEquals("6901234567892", ((TextView) act.findViewById(R.id.txtResult)).getText().toString());
		// The decoded number goes through the scan menu. The reply arrives as the responsemsg
		// extra on a FragmentContainerAct start. It is sent by yunwei and quotes the number.
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FragmentContainerAct.class.getName(), shown.getComponent().getClassName());
		ResponseMsg reply = (ResponseMsg) shown.getSerializableExtra("responsemsg");
		assertEquals("yunwei", reply.getMsgHeader().getSender());
		assertTrue(((TextMsg) reply.getContent()).getContent().contains("6901234567892"));
		c.pause();
	}

	@Test
	public void theAccountPopupSwitchesTheScanAccount() {
		TabFragment tabs = tabs();
		tag(tabs, "运维助手").performClick();
		ActivityController<CaptureActivity> c = scanner(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		CaptureActivity act = c.get();
		act.findViewById(R.id.iv_barcode_app).performClick();
		// barcodesPw is a private PopupWindow field read by reflection; it is expected to be set
		// once iv_barcode_app has been tapped.
		ListView accounts = (ListView) ReflectionHelpers.<android.widget.PopupWindow>getField(act, "barcodesPw").getContentView()
				.findViewById(R.id.lv_map_around_popu);
		assertEquals(1, accounts.getAdapter().getCount());
		// The row view is taken from the adapter and passed to performItemClick, so the item
		// listener gets the row at position 0.
		View row = accounts.getAdapter().getView(0, null, accounts);
		assertEquals("运维助手", ((TextView) row.findViewById(R.id.tv_map_around_popu_item_app_name)).getText().toString());
		accounts.performItemClick(row, 0, 0);
		// Picking the row must store the chosen AppAccount in the scanner's private account field.
		assertEquals("yunwei", ReflectionHelpers.<AppAccount>getField(act, "account").getAccount());
		c.pause();
	}

	@Test
	public void anAccountsOwnCodeOpensThatAccount() {
		ContactDetailAct detail = QrCodeTest.detail(server, "lisi");
		Bitmap code = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.iv_account_info_qr)).getDrawable()).getBitmap();
		// With just_scaner set, the decoded account code is expected to start LoadAccountInfoAct
		// rather than a scan-menu reply.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("just_scaner", true);
		ActivityController<CaptureActivity> c = scanner(intent);
		showToCamera(code);
		Intent load = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoadAccountInfoAct.class.getName(), load.getComponent().getClassName());
		// Running the loader on the started intent ends, as in QrCodeTest.detail, in a
		// ContactDetailAct carrying the account in its user extra.
		Robolectric.buildActivity(LoadAccountInfoAct.class, load).setup();
		Host.waitForWork();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContactDetailAct.class.getName(), opened.getComponent().getClassName());
		assertEquals("李四", ((droid.app.hp.bean.Account) opened.getSerializableExtra("user")).getName());
		c.pause();
	}
}
