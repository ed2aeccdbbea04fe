/*
 * Checks under Robolectric that tapping a QR code opens a dialog showing that code. This happens
 * both on an account's detail screen and on the own account screen. The static detail helper is
 * also used by ScanTest. It builds an account's view link on the port of the PortalServer that
 * Host.start returns. It runs LoadAccountInfoAct on that link, then builds the ContactDetailAct
 * the loader started. Each test starts its server in setUp before any helper needs the port.
 */
package droid.app.hp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.ui.contacts.ContactDetailAct;
import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
	private PortalServer server;

	@Before
	public void setUp() {
		server = Host.start();
	}

	/** An account's detail, opened from its link as the app opens it. */
	static ContactDetailAct detail(PortalServer server, String account) {
		// The account travels in the link's a query parameter, and the port comes from the running
		// server, so the server must be started before this call.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:" + server.getPort() + "/mp/r?a=" + account));
		Robolectric.buildActivity(LoadAccountInfoAct.class, view).setup();
		Host.waitForWork();
		// getNextStartedActivity takes the oldest recorded start, so this is the loader's
		// ContactDetailAct intent only when nothing else was started earlier in the test.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ContactDetailAct.class, detail).setup().get();
	}

	private static Bitmap shown(Dialog dialog) {
		// Assumes iv_qrcode holds a BitmapDrawable; any other drawable fails the test at the cast.
		return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
	}

	@Test
	public void tappingAnAccountsCodeEnlargesIt() {
		ContactDetailAct act = detail(server, "lisi");
		ImageView qr = (ImageView) act.findViewById(R.id.iv_account_info_qr);
		qr.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof QrCodeDialog);
		// sameAs compares size and pixels, so the dialog must show a bitmap equal to the one on
		// the screen, not just some code.
		assertTrue(shown(dialog).sameAs(((BitmapDrawable) qr.getDrawable()).getBitmap()));
	}

	@Test
	public void tappingTheOwnCodeShowsItWithTitleAndAccount() {
		AccountInfoAct act = Robolectric.buildActivity(AccountInfoAct.class).setup().get();
		Host.waitForWork();
		act.findViewById(R.id.iv_account_info_qr).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof QrCodeDialogWithTitleAndContent);
		assertEquals("我的二维码", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("zhangsan", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		assertNotNull(shown(dialog));
	}
}
