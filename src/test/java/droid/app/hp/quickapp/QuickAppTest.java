/*
 * Opens QuickAppAct under Robolectric for one app and checks its menu bar, form, list, web page
 * and Baidu map screens against what Host serves. setUp stores a device position in the "setting"
 * preferences, which the radius filter and the locate button take as the centre. open builds the
 * activity, optionally with "data" lines, and waits once; menu taps a bar button by label and
 * waits; shown asserts the fragment in main_content has the expected type. Map state is read by
 * reflection from the fragment's marker and text lists and from the listeners stored in BaiduMap.
 */
package droid.app.hp.quickapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import droid.app.hp.Host;
import droid.app.hp.R;
import droid.app.hp.repository.BaseApp;

@RunWith(RobolectricTestRunner.class)
public class QuickAppTest {

	@Before
	public void setUp() {
		Host.start();
		// the device's position, as the location setting gives it: the centre of Hangzhou
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("latitude", "30.2741").putString("longitude", "120.1551").commit();
	}

	/**
	 * Only the id and name are set on the app passed as the serializable "APP" extra.
	 */
	private static QuickAppAct open(ArrayList<String> data) {
		BaseApp app = new BaseApp();
		app.setAppId("xunjian");
		app.setAppName("巡检助手");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickAppAct.class).putExtra("APP", app);
		// Without data the extra is left out entirely; the route-only test passes lat and lng
		// lines here.
		if (data != null)
			intent.putStringArrayListExtra("data", data);
		QuickAppAct act = Robolectric.buildActivity(QuickAppAct.class, intent).setup().get();
		Host.waitForWork();
		return act;
	}

	/** Taps the menu bar's button with that name. */
	private static void menu(QuickAppAct act, String name) {
		ViewGroup bar = (ViewGroup) act.findViewById(R.id.ll_quick_menus);
		// Bar children are cast to Button, so every child of the menu bar must be a button.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (((Button) bar.getChildAt(i)).getText().toString().equals(name)) {
				bar.getChildAt(i).performClick();
				Host.waitForWork();
				return;
			}
		// Fails the test, naming the label, when no bar button has it.
		throw new AssertionError("no menu " + name);
	}

	private static <T> T shown(QuickAppAct act, Class<T> type) {
		Object f = act.getSupportFragmentManager().findFragmentById(R.id.main_content);
		// The fragment's toString is the failure message, so a wrong screen shows what was there
		// instead.
		assertTrue(String.valueOf(f), type.isInstance(f));
		return type.cast(f);
	}

	/**
	 * Depth-first search like find, matched on button text; null when no button has that text.
	 */
	private static View button(View root, String text) {
		if (root instanceof Button && ((Button) root).getText().toString().equals(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = button(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		// Each row is built without a recycled view, and its title is trimmed of surrounding white
		// space.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString().trim());
		return out;
	}

	private static List<String> visible(MapKitFragment map) {
		List<String> out = new ArrayList<String>();
		List<Marker> markers = ReflectionHelpers.getField(map, "markerList");
		List<Text> texts = ReflectionHelpers.getField(map, "textList");
		for (int i = 0; i < markers.size(); i++) {
			// Markers and their labels are parallel lists by index; each pair must share
			// visibility, and the label names the visible point.
			assertEquals(markers.get(i).isVisible(), texts.get(i).isVisible());
			if (markers.get(i).isVisible())
				out.add(texts.get(i).getText());
		}
		return out;
	}

	private static BaiduMap baiduMap(MapKitFragment map) {
		return ReflectionHelpers.getField(map, "mBaiduMap");
	}

	private static Marker marker(MapKitFragment map, String title) {
		for (Marker m : ReflectionHelpers.<List<Marker>>getField(map, "markerList"))
			if (title.equals(m.getTitle()))
				return m;
		throw new AssertionError("no marker " + title);
	}

	private static void tapMarker(MapKitFragment map, Marker m) {
		// The marker-click listener is read from BaiduMap's field and called directly instead of
		// through a touch on the map; work is then waited for.
		BaiduMap.OnMarkerClickListener l = ReflectionHelpers.getField(baiduMap(map), "markerClickListener");
		l.onMarkerClick(m);
		Host.waitForWork();
	}

	@Test
	public void openingLoadsTheMenusAndShowsTheFirstAsAForm() {
		QuickAppAct act = open(null);
		assertEquals("巡检助手", ((TextView) act.findViewById(R.id.tv_header_title)).getText().toString());
		// Five menus are loaded; the first is shown as a form whose table has two condition rows.
		assertEquals(5, ((ViewGroup) act.findViewById(R.id.ll_quick_menus)).getChildCount());
		View form = shown(act, FormKitFragment.class).getView();
		TableLayout conditions = (TableLayout) form.findViewById(R.id.search_conditions_table);
		assertEquals(2, conditions.getChildCount());
		assertNotNull(button(form, "列表"));
		assertNotNull(button(form, "地图"));
		menu(act, "说明");
		// The 说明 menu opens a web page whose url ends with the form description path.
		assertTrue(shown(act, WebViewKitFragment.class).getArguments().getString("url").endsWith("mp/rest/client/quickApp/form?form=search"));
	}

	@Test
	public void aFormButtonOpensItsMenuWithTheChosenConditions() {
		QuickAppAct act = open(null);
		View form = shown(act, FormKitFragment.class).getView();
		// Row 0 of the conditions table holds its radio group as child 1.
		RadioGroup type = (RadioGroup) ((ViewGroup) ((TableLayout) form.findViewById(R.id.search_conditions_table)).getChildAt(0)).getChildAt(1);
		((RadioButton) type.getChildAt(0)).setChecked(true); // 机房
		button(form, "列表").performClick();
		Host.waitForWork();
		ListView list = (ListView) shown(act, ListFragment.class).getView().findViewById(R.id.lv_markers);
		// The list screen shows only the two points of the chosen type, in the order served.
		assertEquals(Arrays.asList("城东机房", "滨江机房"), titles(list));
	}

	@Test
	public void theMapShowsThePointsAndFiltersByKeywordAndRadius() {
		QuickAppAct act = open(null);
		menu(act, "地图");
		MapKitFragment map = shown(act, MapKitFragment.class);
		assertEquals(Arrays.asList("城东机房", "西湖基站", "滨江机房", "下沙基站"), visible(map));
		EditText search = (EditText) map.getView().findViewById(R.id.search_editer);
		search.setText("西湖");
		// The keyword filter runs on the search IME action and leaves only the matching point.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("西湖基站"), visible(map));
		// 5000 m around the device's position: the two points in the city centre
		EditText radius = (EditText) map.getView().findViewById(R.id.et_radius);
		// The radius filter also runs on the search IME action.
		radius.setText("5000");
		radius.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("城东机房", "西湖基站"), visible(map));
		Circle circle = ReflectionHelpers.getField(map, "circle");
		// The drawn circle has the entered radius and is centred on the position stored in setUp.
		assertEquals(5000, circle.getRadius());
		assertEquals(30.2741, circle.getCenter().latitude, 1e-9);
		// Clearing the radius brings all four points back without an IME action, so the field
		// reacts to the text change itself.
		radius.setText("");
		assertEquals(4, visible(map).size());
	}

	@Test
	public void thePointListAndTheLegendOpenAsDialogs() {
		QuickAppAct act = open(null);
		menu(act, "地图");
		MapKitFragment map = shown(act, MapKitFragment.class);
		map.getView().findViewById(R.id.list_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		assertEquals(Arrays.asList("城东机房", "西湖基站", "滨江机房", "下沙基站"), titles(list));
		map.getView().findViewById(R.id.example_button).performClick();
		// The legend button opens a dialog of its own, distinct from the point list.
		assertTrue(ShadowDialog.getLatestDialog() != dialog);
	}

	@Test
	public void locateCentresOnTheDevicesPosition() {
		QuickAppAct act = open(null);
		menu(act, "地图");
		MapKitFragment map = shown(act, MapKitFragment.class);
		map.getView().findViewById(R.id.location_button).performClick();
		// Locate moves the map target to the position stored in setUp and reports success in a
		// toast.
		assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
		LatLng target = baiduMap(map).getMapStatus().target;
		assertEquals(30.2741, target.latitude, 1e-9);
		assertEquals(120.1551, target.longitude, 1e-9);
	}

	@Test
	public void aLongPressedPointGetsADrivingRouteToStepThrough() {
		QuickAppAct act = open(null);
		menu(act, "地图");
		MapKitFragment map = shown(act, MapKitFragment.class);
		BaiduMap.OnMapLongClickListener longClick = ReflectionHelpers.getField(baiduMap(map), "longClickListener");
		// A long press adds a marker to longMarkers; tapping it opens a dialog whose 到这去 button
		// requests a route.
		longClick.onMapLongClick(new LatLng(30.2800, 120.1600));
		List<Marker> pressed = ReflectionHelpers.getField(map, "longMarkers");
		tapMarker(map, pressed.get(0));
		button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "到这去").performClick();
		Host.waitForWork();
		View next = map.getView().findViewById(R.id.next);
		// Once a route is found the step button appears; each tap shows the next instruction in
		// the info window, and two taps reach the destination here.
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		assertTrue(infoWindowText(map).startsWith("从起点直行"));
		next.performClick();
		assertEquals("到达终点", infoWindowText(map));
		map.getView().findViewById(R.id.close_route).performClick();
		// Closing the route hides the step button as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, next.getVisibility());
	}

	private static String infoWindowText(MapKitFragment map) {
		// The shown info window is read from BaiduMap's field, and its view must be a TextView.
		Object window = ReflectionHelpers.getField(baiduMap(map), "infoWindow");
		return ((TextView) ReflectionHelpers.getField(window, "view")).getText().toString();
	}

	@Test
	public void aMarkerOpensItsDialogWhoseButtonsRouteOrOpenTheApp() {
		QuickAppAct act = open(null);
		menu(act, "地图");
		MapKitFragment map = shown(act, MapKitFragment.class);
		tapMarker(map, marker(map, "滨江机房"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MarkerActionDialog);
		// The dialog's title puts a label before the marker's title.
		assertEquals("客户姓名：滨江机房", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		button(dialog.getWindow().getDecorView(), "资源详情").performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// 资源详情 starts another app's invoke screen with that app's id and the point's parameter
		// line as "data".
		assertEquals("droid.app.hp.appinvoke.AppInvokeActV1", started.getComponent().getClassName());
		assertEquals("ziyuan", started.getStringExtra("appid"));
		assertEquals(Arrays.asList("station=3"), started.getStringArrayListExtra("data"));
		tapMarker(map, marker(map, "滨江机房"));
		button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "到这去").performClick();
		Host.waitForWork();
		assertEquals(View.VISIBLE, map.getView().findViewById(R.id.next).getVisibility());
	}

	@Test
	public void aWebviewMarkerOpensItsPageInTheQuickApp() {
		QuickAppAct act = open(null);
		menu(act, "机房图");
		MapKitFragment map = shown(act, MapKitFragment.class);
		// The 机房图 menu is a second map with only the two machine rooms, and its markers open a
		// page inside the quick app instead of a dialog.
		assertEquals(Arrays.asList("城东机房", "滨江机房"), visible(map));
		tapMarker(map, marker(map, "城东机房"));
		// The marker tap commits a fragment change; running pending transactions lets shown see
		// the web page fragment.
		act.getSupportFragmentManager().executePendingTransactions();
		WebViewKitFragment page = shown(act, WebViewKitFragment.class);
		assertTrue(page.getArguments().getString("url").endsWith("mp/rest/client/quickApp/points?app=xunjian"));
	}

	@Test
	public void routeOnlyModeRoutesToTheGivenPoint() {
		// lat and lng lines in "data" put the map in route-only mode: a route to the point shows
		// at once and no data model is loaded.
		QuickAppAct act = open(new ArrayList<String>(Arrays.asList("lat=30.2080", "lng=120.2100")));
		menu(act, "地图");
		MapKitFragment map = shown(act, MapKitFragment.class);
		assertEquals(View.VISIBLE, map.getView().findViewById(R.id.next).getVisibility());
		assertNull(ReflectionHelpers.getField(map, "dataModel"));
	}

	@Test
	public void clearingTheSearchBeforeThePointsArriveKeepsTheMap() {
		QuickAppAct act = open(null);
		ViewGroup bar = (ViewGroup) act.findViewById(R.id.ll_quick_menus);
		bar.getChildAt(2).performClick(); // 地图, its points not yet loaded
		// The map fragment is made current without waiting for work, so its points are still
		// unloaded when the search text changes.
		act.getSupportFragmentManager().executePendingTransactions();
		MapKitFragment map = shown(act, MapKitFragment.class);
		EditText search = (EditText) map.getView().findViewById(R.id.search_editer);
		search.setText("x");
		// Setting and then clearing the text filters before the points exist; once they arrive,
		// all four must still be shown.
		search.setText("");
		Host.waitForWork();
		assertEquals(4, visible(map).size());
	}
}
