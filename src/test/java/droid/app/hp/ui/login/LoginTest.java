/*
 * Robolectric tests of the login flow: setting the server address through the settings dialog,
 * picking an area from the server's list, signing in and its error toasts, parsing the login
 * reply, and the find-password screen. Three tests start the host with Host.start. The first test
 * uses Host.serve instead, so it can type the running server's port into the dialog. After
 * Host.signIn returns the login screen, the tests read what the app stored and started.
 */
package droid.app.hp.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import droid.app.hp.AppContext;
import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.common.PerferenceModel;
import droid.app.hp.home.HomeAct;
import droid.app.hp.pollingmsg.PollingService;
import droid.app.hp.ui.FindPasdActivity;
import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void serverAddressDialogPointsTheAppAtTheServer() throws Exception {
		// The served server's port is typed into the dialog below.
		PortalServer server = Host.serve();
		// These preferences are set before LoginAct is built: automatic update checks are off, and
		// an account name is stored.
		PerferenceModel.getPM(AppContext.getInstance()).insertPreference("autoCheckUpdate", false);
		PerferenceModel.getPM(AppContext.getInstance()).insertPreference("useraccount", "zhangsan");
		// UrlConfig may read the address before the user sets it.
		assertTrue(UrlConfig.baseUrl.startsWith("http://"));
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.iv_setting).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_service_ip)).setText("127.0.0.1");
		((EditText) dialog.findViewById(R.id.et_service_port)).setText(String.valueOf(server.getPort()));
		// Idling the main looper runs the work posted by confirming the dialog before the stored
		// address is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1:" + server.getPort() + "/mp/", AppContext.getInstance().getServiceBaseAddress());
		// a call built from UrlConfig's addresses reaches the server just set
		boolean found = false;
		// found ORs the check for each account, so the test passes if any account in the returned
		// list is yunwei.
		for (AppAccount a : AppContext.getInstance().getAppAccountList("applicationUser", true))
			found |= "yunwei".equals(a.getAccount());
		assertTrue(found);
	}

	@Test
	public void areaIsPickedFromTheServersList() {
		Host.start();
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.tv_area).performClick();
		// Tapping the area starts the picker, and the picker is built from the recorded intent.
		Intent pick = shadowOf(login).getNextStartedActivity();
		assertEquals(AreaSelectAct.class.getName(), pick.getComponent().getClassName());
		AreaSelectAct select = Robolectric.buildActivity(AreaSelectAct.class, pick).setup().get();
		Host.waitForWork();
		ListView lv = (ListView) select.findViewById(R.id.lv_area);
		// The server's list holds three areas; position 1 picks the second.
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, 1);
		assertTrue(select.isFinishing());
		// Robolectric does not pass a finished screen's result back on its own, so the picker's
		// result code and intent are handed to the login screen here.
		shadowOf(login).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("宁波", ((TextView) login.findViewById(R.id.tv_area)).getText().toString());
	}

	@Test
	public void signInStoresTheSessionAndOpensHome() {
		Host.start();
		LoginAct login = Host.signIn("zhangsan", "123456");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeAct.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The session is checked where the app keeps it: the logged-in flag, a non-empty token,
		// the area, and userId and username in preferences. Two authorised apps and a started
		// polling service complete it.
		assertTrue(AppContext.getInstance().isLogined());
		assertTrue(AppContext.getToken().length() > 0);
		assertEquals("0571", AppContext.getArea());
		assertEquals("1", PerferenceModel.getPM(login).getValue("userId", ""));
		assertEquals("张三", PerferenceModel.getPM(login).getValue("username", ""));
		assertEquals(2, AppContext.getInstance().getAuthedApp().size());
		assertEquals(PollingService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void signInErrorsAreShown() {
		Host.start();
		LoginAct login = Host.signIn("zhangsan", "wrong");
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		// A failed sign-in starts no screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		((EditText) login.findViewById(R.id.et_username)).setText("");
		// An empty account is refused with its own toast.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginReplyKeepsTheIdentifyCodeAndReadsTheMessageAfterWhitespace() throws Exception {
		// parse reads the XML reply; when result is true, it returns the identify code and the
		// token.
		LoginResponse ok = LoginResponse.parse("<response>\n<result>true</result>\n<identifycode>8631</identifycode>\n<token>t1</token>\n</response>",
				AppContext.getInstance());
		assertEquals("8631", ok.getCode());
		assertEquals("t1", ok.getToken());
		// When result is false, parse throws with the text of the message element, even with a
		// newline before that element.
		try {
			LoginResponse.parse("<response>\n<result>false</result>\n<message>账号已停用</message>\n</response>", AppContext.getInstance());
			fail();
		} catch (Exception e) {
			assertEquals("账号已停用", e.getMessage());
		}
	}

	@Test
	public void findPasswordScreenShowsItsTitleAndGoesBack() {
		FindPasdActivity find = Robolectric.buildActivity(FindPasdActivity.class).setup().get();
		assertEquals("找回密码", ((TextView) find.findViewById(R.id.tv_header_title)).getText().toString());
		// The header's back button finishes the screen.
		find.findViewById(R.id.btn_header_back).performClick();
		assertTrue(find.isFinishing());
	}
}
