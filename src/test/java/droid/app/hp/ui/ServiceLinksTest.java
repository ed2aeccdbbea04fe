package droid.app.hp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.bean.HPUrl;
import droid.app.hp.dialog.DelDialog;
import droid.app.hp.widget.xlistview.XListView;

/** ServiceAct's 社区服务 links and the three screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLinksTest {
	private Application app;
	private ServiceAct act;

	@Before
	public void setUp() {
		Host.start();
		app = RuntimeEnvironment.getApplication();
		act = Robolectric.buildActivity(ServiceAct.class).setup().get();
	}

	private static void until(BooleanSupplier done) {
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++)
			Host.waitForWork();
	}

	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			out.add(item instanceof HPUrl ? ((HPUrl) item).getName() : ((PackageInfo) item).packageName);
		}
		return out;
	}

	private <T extends Activity> T opened(int entry, Class<T> screen) {
		act.findViewById(entry).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void communityServicesListTheLinksAndOpenThemInTheWebView() {
		ListView lv = (ListView) act.findViewById(R.id.lv_plug_in);
		until(() -> rows(lv).size() == 10);
		assertEquals("社区公告", rows(lv).get(0));
		ReflectionHelpers.<XListView.IXListViewListener>getField(lv, "mListViewListener").onLoadMore();
		until(() -> rows(lv).size() == 12);
		assertEquals("志愿服务", rows(lv).get(11));

		lv.performItemClick(null, 1, 1);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewQDAct.class.getName(), web.getComponent().getClassName());
		assertEquals("社区公告", web.getStringExtra("TITLE"));
		assertTrue(web.getStringExtra("url").endsWith("/mp/web/gonggao.html"));

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		DelDialog ask = (DelDialog) ShadowDialog.getLatestDialog();
		assertEquals("添加到快捷启动", ((TextView) ask.findViewById(R.id.tv_dialog_del_notice)).getText().toString());

		EditText search = (EditText) act.findViewById(R.id.search_editer);
		search.setText("缴费");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		until(() -> rows(lv).size() == 1);
		assertEquals("[水电缴费]", rows(lv).toString());
	}

	@Test
	public void moreServicesAreSearchedAndHotSitesListed() {
		AddServicesUrl more = opened(R.id.tv_more_services, AddServicesUrl.class);
		ListView lv = (ListView) more.findViewById(R.id.lv_plug_in);
		until(() -> rows(lv).size() == 10);
		EditText search = (EditText) more.findViewById(R.id.search_editer);
		search.setText("快递");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		until(() -> rows(lv).size() == 1);
		assertEquals("[快递查询]", rows(lv).toString());

		URLAddAct hot = opened(R.id.tv_hot_sites, URLAddAct.class);
		ListView sites = (ListView) hot.findViewById(R.id.lv_plug_in);
		until(() -> rows(sites).size() == 10);
		assertEquals("热门网站", ((TextView) hot.findViewById(R.id.tv_header_title)).getText().toString());
	}

	@Test
	public void localAppsAreTheInstalledOnesButSystemAppsAndThisOne() {
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		PackageInfo system = new PackageInfo();
		system.packageName = "com.example.system";
		system.applicationInfo = new ApplicationInfo();
		system.applicationInfo.packageName = system.packageName;
		system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(app.getPackageManager()).installPackage(notes);
		shadowOf(app.getPackageManager()).installPackage(system);

		AddLocalAppAct local = opened(R.id.tv_local_apps, AddLocalAppAct.class);
		ListView lv = (ListView) local.findViewById(R.id.lv_plug_in);
		until(() -> rows(lv).size() > 0);
		assertEquals("[com.example.notes]", rows(lv).toString());
	}
}
