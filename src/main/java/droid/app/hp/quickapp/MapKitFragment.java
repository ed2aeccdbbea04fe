/*
 * Shows a Baidu map of points loaded for a QuickMenu, lets the user filter them by name or by a
 * radius around the device, and plans driving routes to a chosen point. onCreateView wires the
 * map, the search and radius editors and the long-press marker, then loadData fetches the points
 * and initOverlay adds a marker and a title label for each, keeping markerList and textList
 * index-aligned. Marker taps go through onSameClick, which highlights the marker and opens either
 * a web view or a form dialog whose buttons can start a route or another app. Routing and radius
 * search both need myLatLng; without a fix they set needRoute or needRound and call beginLocation,
 * which replays the pending request after the first fix. A route result hands marker clicks to the
 * route overlay until close_Route gives them back.
 */
package droid.app.hp.quickapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;

import droid.app.hp.R;
import droid.app.hp.appinvoke.AppInvokeActV1;
import droid.app.hp.common.UIHelper;
import droid.app.hp.ui.SearchDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as its own listener for reverse geocoding, route planning, map clicks and map status
 * changes; it expects a QuickMenu in its arguments under "menu", and an optional "data" list
 * switches it to a route-only mode.
 */
public class MapKitFragment extends Fragment implements OnGetGeoCoderResultListener, OnGetRoutePlanResultListener
		, BaiduMap.OnMapClickListener,BaiduMap.OnMapStatusChangeListener {

	
	private Context context;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Marker lists grouped by QuickMenu key so removeMarkers can drop one menu's markers;
	 * initOverlay appends to the list already stored for a key instead of replacing it.
	 */
	private Map<String, List<Marker>> dataMap;
	/**
	 * Markers of the current menu; entry i must match textList entry i, because every filter shows
	 * or hides both by the same index.
	 */
	private List<Marker> markerList = new LinkedList<Marker>();
	/**
	 * Title labels drawn at each marker's position, started fresh on each initOverlay call.
	 */
	private List<Text> textList = new ArrayList<Text>();
	/**
	 * Holds the point of the last long press; a new long press removes the old marker before
	 * adding its own.
	 */
	private List<Marker> longMarkers = new ArrayList<Marker>();
	/**
	 * Device position marker added by beginLocation; each call adds a new one.
	 */
	private Marker marker_loc;
	private EditText et_Radiu = null;
	private Text text;

	private Marker mMarkerA;
	private Marker marker;
	private List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
	/**
	 * Radius overlay drawn by searchRound; removed on a marker tap, a name search, or when the
	 * radius field is cleared.
	 */
	private Circle circle = null;
	
	/**
	 * Display size captured in initButton; the marker action dialog, getWidth and the route step
	 * popup size themselves from these, so they stay 0 until initButton has run.
	 */
	private int width,height;
	/**
	 * Stays true until the first position fix; routing and radius search check it to decide
	 * whether myLatLng can be used or a fix must be requested first.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Pending route request: searchRoute sets this and wantRoute_LatLng when no fix exists, and
	 * the first fix replays the route.
	 */
	private boolean needRoute = false;
	/**
	 * Pending radius search, replayed the same way after the first fix with the value kept in
	 * radius, in metres.
	 */
	private boolean needRound = false;
	private LatLng wantRoute_LatLng = null;
	/**
	 * Reset in onCreateView so the first fix after each view creation also recentres the map once.
	 */
	private boolean isFirstCenter = true;
	private double radius = 0;
	/**
	 * Index of the chosen point, set from the list dialog row or from the marker's id, and handed
	 * to MarkerActionDialog.
	 */
	private int markerposition_in_list = -1;

	/**
	 * Location callback; it updates the map only when the location client delivers fixes to it.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	private WalkingRouteOverlay overlay;
	private OverlayManager overlayManager;
	BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

	private LatLng myLatLng = null;
	private Marker focusMarker = null;
	private QuickMenu quickMenu;
	private ListFragment listFragment = null;
	private GeoCoder mSearch = null;
	private EditText search_editer = null;
	private Button back = null;
	private RoutePlanSearch mrSearch = null;
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	boolean useDefaultIcon = false;
	/**
	 * bd is the normal point icon, bd_search the highlight swapped in by setFocusMarker, bd_long
	 * the long-press icon and bd_loc the device position icon.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	BitmapDescriptor bd_search = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding_2);
	BitmapDescriptor bd_long = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding_3);
	BitmapDescriptor bd_loc = BitmapDescriptorFactory
			.fromResource(R.drawable.blue_location);
	Button mBtnPre = null;
	Button mBtnNext = null;
	Button mBtnCloseRoute = null;
	/**
	 * Current route step: -2 before any route, set to -1 when a route arrives so that the first
	 * Next shows step 0.
	 */
	int nodeIndex = -2;

	private TextView popupText = null;
	private View viewCache = null;
	private ImageView btn_select = null;
	private PopupMenu popupMenu = null;

	/**
	 * Default marker tap handler, reinstalled by close_Route after a route overlay took over
	 * marker clicks; a tap drops any radius circle and empties its field before onSameClick
	 * handles the marker.
	 */
	BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			if (circle!=null) {
				circle.remove();
				et_Radiu.setText("");
			}
			return onSameClick(marker);
		}
	};


	/***********************事件*****************************/
	
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the radius field shows every marker and label again and drops the circle;
			// non-empty text waits for an explicit search key or a menu choice.
			String string = s.toString().trim();
			if ("".equals(string)) {
				for (int i = 0; i < markerList.size(); i++) {
					markerList.get(i).setVisible(true);
					textList.get(i).setVisible(true);
				}
				if (circle != null) {
					circle.remove();
				}
			}
		}
	};
	
	/**
	 * Opens the preset radius menu; each choice writes a radius in metres into et_Radiu and a
	 * non-empty value is drawn at once through DrawCirlce, while the last entry empties the field,
	 * which the text watcher turns into showing all points.
	 */
	View.OnClickListener seleClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			popupMenu = new PopupMenu(context, v);
			MenuInflater inflater = popupMenu.getMenuInflater();
			inflater.inflate(R.menu.pop, popupMenu.getMenu());
			popupMenu.show();
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					int index = item.getItemId();
					switch (index) {
					case R.id.aa:
						et_Radiu.setText("500");
						break;
					case R.id.bb:
						et_Radiu.setText("1000");
						break;
					case R.id.cc:
						et_Radiu.setText("2000");
						break;
					case R.id.dd:
						et_Radiu.setText("5000");
						break;
					case R.id.ff:
						et_Radiu.setText("");
						break;

					default:
						break;
					}
					if (!"".equals(et_Radiu.getText().toString().trim())) {
						DrawCirlce();
					}
					return true;
				}
			});
		}
	};
	
	
	/**
	 * Runs the radius search on the keyboard's search key or Enter; when DrawCirlce rejects an
	 * empty radius it returns false at once, otherwise it toggles the soft keyboard and reports
	 * the event handled, and other editor actions skip the search but still toggle the keyboard.
	 */
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean bool = true;
			//按键监听
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
					bool = DrawCirlce();
					if (!bool) {
						return false;
					}
			}
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			return bool;
		}
	};
	
	
	/**
	 * Shared by the three route buttons; it is attached to them only when a driving route arrives.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.next|| v.getId() == R.id.pre) {
				nodeClick(v);
			}
			else if (v.getId() == R.id.close_route) {
				close_Route(v);
			}
		}
	};
	
	/***********************事件*****************************/
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// The route buttons start hidden; onGetDrivingRouteResult shows them and close_Route hides
		// them again. v is already set here because onCreateView runs before this callback.
		mBtnPre = (Button) v.findViewById(R.id.pre);
		mBtnNext = (Button) v.findViewById(R.id.next);
		mBtnCloseRoute = (Button) v.findViewById(R.id.close_route);
		mBtnPre.setVisibility(View.INVISIBLE);
		mBtnNext.setVisibility(View.INVISIBLE);
		mBtnCloseRoute.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Root view inflated in onCreateView; initButton and onActivityCreated look up their buttons
	 * in it.
	 */
	private View v;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.fragment_mapkit, null);
		
		context = v.getContext();
		// dataMap and isFirstCenter are reset on every view creation, so a recreated view starts
		// with no marker groups and recentres on its first fix.
		dataMap = new HashMap<String, List<Marker>>();
		isFirstCenter = true;
		
		Bundle bundle = getArguments();
		// The QuickMenu read here supplies the marker zIndex, the dataMap key and the tap actions
		// used throughout.
		quickMenu = (QuickMenu) bundle.getSerializable("menu");
		// 地图初始化
		mMapView = (MapView) v.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 缩放级别为:14
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		// 初始化搜索模块，注册事件监听 (before route-only mode below asks for a route)
		mrSearch = RoutePlanSearch.newInstance();
		mrSearch.setOnGetRoutePlanResultListener(this);
		// 定位：the location client gives the device's position
		mLocClient = new LocationClient(context);
		// Route-only mode: with a "data" list the view skips the filter controls, the listeners
		// and data loading and only routes to the given point; fewer than two entries leaves a
		// plain map.
		if (bundle.containsKey("data")) {
			ArrayList<String> data = bundle.getStringArrayList("data");
			if (data.size()<2) {
				return v;
			}
			// 数据格式为 key=value，取等号之后的数值
			double lat = Double.parseDouble(data.get(0).substring(data.get(0).indexOf('=') + 1));
			// The first entry must hold the latitude and the second the longitude: with "lat=30.5"
			// and "lng=114.3" indexOf('=')+1 skips past the sign, giving 30.5 and 114.3, and an
			// entry with no '=' gives index 0, so the whole string is parsed.
			double lng = Double.parseDouble(data.get(1).substring(data.get(1).indexOf('=') + 1));
			this.searchRoute(new LatLng(lat, lng));
			return v;
		}
		
		btn_select = (ImageView)v.findViewById(R.id.btn_select);
		btn_select.setClickable(true);
		btn_select.setOnClickListener(seleClickListener);
		et_Radiu = (EditText) v.findViewById(R.id.et_radius);
		et_Radiu.setOnEditorActionListener(onEditorActionListener);
		et_Radiu.addTextChangedListener(textWatcher);
		search_editer = (EditText) v.findViewById(R.id.search_editer);
		search_editer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search action first removes any radius circle and empties its field, so the
				// name filter and the radius filter never apply together.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
					if (circle!=null) {
						circle.remove();
						et_Radiu.setText("");
					}
					// Matching is a case-insensitive substring test against each marker's stored
					// title; an empty query shows every point again, toggles the keyboard and
					// returns false.
					String search = search_editer.getText().toString().toLowerCase().trim();
					if ("".equals(search)) {
						for(int i=0;i<markerList.size();i++){
							markerList.get(i).setVisible(true);
							textList.get(i).setVisible(true);
						}
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
						}
						return false;
					}else {
						boolean success = false;
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						if (markerList!=null) {
							// Titles come from each marker's extra bundle in markerList order, so
							// index i also picks the textList label to show or hide.
							String[] pointName = new String[markerList.size()];
							for (int i = 0; i < markerList.size(); i++) {
								pointName[i] = String.valueOf(markerList.get(i).getExtraInfo().get("title")).toLowerCase();
							}
							for (int i = 0; i < pointName.length; i++) {
								if (pointName[i].contains(search)) {
									Bundle bundle = markerList.get(i).getExtraInfo();
									markerList.get(i).setVisible(true);
									textList.get(i).setVisible(true);
									success = true;
									builder.include(new LatLng(bundle.getDouble("latitude"), bundle.getDouble("longitude")));
								}else {
									markerList.get(i).setVisible(false);
									textList.get(i).setVisible(false);
								}
							}
							// The map zooms to the bounds of all matches; with no match every
							// point stays hidden and only a toast appears.
							if (success) {
								LatLngBounds bounds = builder.build();
								MapStatusUpdate u = MapStatusUpdateFactory
										.newLatLngBounds(bounds);
								mBaiduMap.animateMapStatus(u);
							}else {
								UIHelper.ToastMessage(context, "未找到关键字！");
							}
						}else {
							UIHelper.ToastMessage(context, "无法获取站点名称！");
						}
					}
				}
				// Reached after a non-empty search and for any other editor action; the keyboard
				// is toggled and the event is reported handled.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return true;
			}
		});
		search_editer.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the search text restores every point without waiting for a search
				// action.
				String string = s.toString().trim();
				if ("".equals(string)) {
					for(int i=0;i<markerList.size();i++){
						markerList.get(i).setVisible(true);
						textList.get(i).setVisible(true);
					}
				}
			}
		});
		mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(final LatLng point) {
				// The previous long-press marker is removed first; the new one stores only its
				// coordinates in the extra bundle, with no "menu" entry, so onSameClick offers it
				// just the route dialog.
				if (longMarkers.size()>0) {
					longMarkers.get(0).remove();
					longMarkers.remove(0);
				}
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				OverlayOptions oo = new MarkerOptions().position(point)
						.icon(bd_long).perspective(false).anchor(0.5f, 1.0f)
						.zIndex(quickMenu.getId());
				Marker myPressMarker = (Marker) mBaiduMap.addOverlay(oo);
				longMarkers.add(myPressMarker);
				Bundle bundle = new Bundle();
				bundle.putDouble("latitude", point.latitude);
				bundle.putDouble("longitude", point.longitude);
				myPressMarker.setExtraInfo(bundle);
				builder.include(point);
				LatLngBounds bounds = builder.build();
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLngBounds(bounds);
				mBaiduMap.animateMapStatus(u);
			}
		});

		mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
			@Override
			public boolean onMyLocationClick() {
				// Returning true consumes taps on the device location so nothing else reacts to
				// them.
				return true;
			}
		});
		
		
		// 加载数据
		loadData(quickMenu);

		return v;
	}

	/** 加载数据 */
	public void loadData(final QuickMenu quickMenu) {
		// Fetches the menu's points from the URL stored under "dataProvider"; on success the model
		// is kept in dataModel for later redraws and drawn by initOverlay, on failure the
		// exception message is toasted.
		String dataProviderUrl = (String) quickMenu.getAttributeMap().get(
				"dataProvider");
		DataObtainKit.ObtainData(context, dataProviderUrl,
				new DataObtainKit.InvokeCallBack() {

					@Override
					public void onSuccess(DataModel response) {
						dataModel = response;
						initOverlay(quickMenu, response);
					}

					@Override
					public void onFail(Exception ex) {
						UIHelper.ToastMessage(context, ex.getMessage());
					}
				});
	}
	
	private DataModel dataModel;

	/**
	 * Adds one marker and one title label per item and frames the map around all of them. Each
	 * item must carry latitude, longitude, id, title and describe elements; a missing element or a
	 * non-numeric coordinate or id throws. Each marker's extra bundle holds the menu, the item and
	 * these fields, which onSameClick, the name search and the list dialog read back. Markers are
	 * appended to the list stored for the menu key, while textList is started fresh.
	 */
	public void initOverlay(final QuickMenu quickMenu, DataModel dataModel) {
		LatLng latLng;
		BitmapDescriptor bd;
		MarkerOptions oo;
		Bundle bundle;
		LatLngBounds.Builder builder;
		LatLngBounds bounds;
		MapStatusUpdate u;
		Item item;
		List<Item> pointList = dataModel.getList();
		if (dataMap.containsKey(quickMenu.getKey())) {
			markerList = dataMap.get(quickMenu.getKey());
		} else {
			markerList = new LinkedList<Marker>();
			dataMap.put(quickMenu.getKey(), markerList);
		}
		textList = new ArrayList<Text>();

		// latitude(纬度)longitude经度
		double[] la = null;
		double[] lo = null;
		builder = new LatLngBounds.Builder();
		for (int i = 0; i < pointList.size(); i++) {
			la = new double[pointList.size()];
			lo = new double[pointList.size()];
			item = pointList.get(i);
			double latitude = Double.parseDouble(item.getElementList()
					.get("latitude").getValue());
			double longitude = Double.parseDouble(item.getElementList()
					.get("longitude").getValue());
			int id = Integer.parseInt(item.getElementList().get("id")
					.getValue());
			String title = item.getElementList().get("title").getValue();
			String describe = item.getElementList().get("describe").getValue();
			latLng = new LatLng(latitude, longitude);
			if (!(la[i] == latitude)) {
				la[i] = latitude;
			}
			if (!(lo[i] == longitude)) {
				lo[i] = longitude;
			}
			bd = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding);
			// Anchor (0.5, 1.0) puts the icon's bottom centre on the coordinate, and the menu id
			// serves as the zIndex.
			oo = new MarkerOptions().position(latLng).icon(bd)
					.perspective(false).anchor(0.5f, 1.0f).title(title)
					.zIndex(quickMenu.getId());
			mMarkerA = (Marker) mBaiduMap.addOverlay(oo);
			// The label sits at the marker's own coordinate, in font size 30, on the same zIndex.
			OverlayOptions ooText2 = new TextOptions().position(latLng)
					.text(title).fontSize(30).zIndex(quickMenu.getId());
			text = (Text) mBaiduMap.addOverlay(ooText2);
			textList.add(text);
			bundle = new Bundle();
			bundle.putSerializable("menu", quickMenu);
			bundle.putSerializable("data", item);
			bundle.putDouble("latitude", latitude);
			bundle.putDouble("longitude", longitude);
			bundle.putInt("id", id);
			bundle.putString("title", title);
			bundle.putString("describe", describe);
			mMarkerA.setExtraInfo(bundle);
			markerList.add(mMarkerA);
			builder.include(latLng);
		}
		bounds = builder.build();
		u = MapStatusUpdateFactory.newLatLngBounds(bounds);
		mBaiduMap.animateMapStatus(u);
		// initButton keeps pointList and markerList so a list row position can be mapped to its
		// marker.
		initButton(pointList,markerList);
		
		Bundle bundle2 = new Bundle();
		bundle2.putSerializable("dataModel", dataModel);
		bundle2.putSerializable("quickMenu", quickMenu);
		bundle2.putDoubleArray("la", la);
		bundle2.putDoubleArray("lo", lo);
	}
	
	
	/**
	 * Records the display size and wires the list, example and location buttons. The list dialog
	 * shows one row per item with its title and describe text; row po selects markerList.get(po),
	 * so rows and markers must stay in the same order. The dialog takes 30% of the display width
	 * and 75% of its height at the left edge, e.g. 384 by 600 pixels on a 1280 by 800 display.
	 */
	private void initButton(final List<Item> pointList,final List<Marker> markerList) {
		
		WindowManager manager = getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay();
		final int W = display.getWidth();
		final int H = display.getHeight();
		width = W;
		height = H;
		
		ImageButton list_button = (ImageButton) v.findViewById(R.id.list_button);
		list_button.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context, R.style.dialog);
				LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
				final View view = inflater.inflate(R.layout.dialog_view2, null);
				dialog.setContentView(view);
				// 获取本地数据
				ListView listView = (ListView)dialog.findViewById(R.id.listview);
				ImageView imageView = (ImageView) dialog.findViewById(R.id.list_title_img);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				if (pointList!=null) {
					List<ListViewItemInfo> list_iteminfo = new ArrayList<ListViewItemInfo>();
					Bundle bundle = new Bundle();
					for (int i = 0; i < pointList.size(); i++) {
						ListViewItemInfo iteminfo = new ListViewItemInfo();
						Map<String, ItemElement> item = pointList.get(i).getElementList();
						iteminfo.setName(String.valueOf(item.get("title").getValue()));
						iteminfo.setOtherInfo(String.valueOf(item.get("describe").getValue()));
						list_iteminfo.add(iteminfo);
						// Row titles are also kept in a bundle keyed by the row index as a string
						// ("0", "1", ...) and attached to the list view as its tag.
						bundle.putString(i+"", iteminfo.getName());
					}
					listView.setTag(bundle);
					final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> listview, View view, int po,
								long arg3) {
							ListView v = (ListView) listview;
							Bundle bundle = (Bundle) v.getTag();
							// The chosen title is copied under "name" in that tag bundle, and the
							// marker then goes through the same path as a tap on the map.
							bundle.putString("name", bundle.getString(po+""));
							markerposition_in_list = po;
							onSameClick(markerList.get(po));
							dialog.dismiss();
						}
					};
					ListViewAdapter listViewAdapter = new ListViewAdapter(context, list_iteminfo,
							R.layout.listview_item, itemClickListener);
					listView.setAdapter(listViewAdapter);
					listView.setOnItemClickListener(itemClickListener);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					// 获取Dialog布局属性并设置
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					Window window = dialog.getWindow();
					// 自定义Dialog宽、高
					params.width = (int) (0.3 * W);
					params.height = (int) (0.75 * H);
					params.alpha = 30;
					window.setGravity(Gravity.LEFT);
					// v here is the tapped list button, not the fragment root, so the dialog's
					// offset follows that button's position and height.
					params.x = (int) v.getX();
					params.y = (int) v.getY() - v.getHeight();
					dialog.getWindow().setAttributes(params);
				}else {
					UIHelper.ToastMessage(context, "无法获取站点名称！");
				}
				
			}

		});

		ImageButton exampleButton = (ImageButton) v.findViewById(R.id.example_button);
		exampleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows a fixed layout in a dialog closed by tapping outside it.
				Dialog dialog = new Dialog(context, R.style.example_dialog);
				View view = LayoutInflater.from(dialog.getContext())
						.inflate(R.layout.dialog_view3, null);
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				
			}
		});

		ImageButton locationButton = (ImageButton) v.findViewById(R.id.location_button);
		locationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the first fix the button requests one; afterwards it only pans to
				// myLatLng.
				if (isFirstLoc) {
					UIHelper.ToastMessage(context, "正在获取位置");
					beginLocation();
				} else {
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(myLatLng);
					mBaiduMap.animateMapStatus(u);
				}
			}

		});

	}


	/**
	 * Handles a tap on any marker, from the map or from the list dialog. Point markers, recognised
	 * by a "menu" entry in their bundle, get the highlight icon, the map frames them, their list
	 * index is taken as id minus one (id 1 gives index 0), and initPopMenu runs the menu's action.
	 * The long-press marker instead opens a small dialog with its coordinates and a button that
	 * routes to it. It returns true, so the map treats the tap as consumed.
	 */
	public boolean onSameClick(final Marker paramMarker) {
		Bundle bundle = paramMarker.getExtraInfo();
		if ( bundle.get("menu")!=null) {
			QuickMenu menu = (QuickMenu) bundle.get("menu");
			final Item item = (Item) bundle.get("data");
			final LatLng latLng = new LatLng(bundle.getDouble("latitude"),
					bundle.getDouble("longitude"));
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(latLng);
			setFocusMarker(paramMarker);
			LatLngBounds bounds = builder.build();
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLngBounds(bounds);
			mBaiduMap.animateMapStatus(u);
			markerposition_in_list = paramMarker.getExtraInfo().getInt("id")-1;
			initPopMenu(menu, item, latLng);
		}
		if (longMarkers.size()>0&&longMarkers.get(0).equals(paramMarker)) {

			final Dialog dialog = new Dialog(context, R.style.example_dialog);
			LinearLayout layout = new LinearLayout(context);
			TextView textView = new TextView(dialog.getContext());
			Button button = new Button(dialog.getContext());
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layout.addView(textView,ll);
			layout.addView(button,ll);
			dialog.setContentView(layout);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					searchRoute(longMarkers.get(0).getPosition());
					dialog.dismiss();
				}
			});
			button.setText("到这去");
			textView.setText("纬度："+paramMarker.getPosition().latitude+"\n经度："+paramMarker.getPosition().longitude);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		return true;
	}
	
	/**
	 * Plans a driving route from the device position to latLng. With a fix it clears the previous
	 * route overlay and info window and starts the search, whose result arrives in
	 * onGetDrivingRouteResult. Without a fix it stores the target and asks beginLocation for one,
	 * which replays this call once isFirstLoc turns false; if no location is available the request
	 * stays pending.
	 */
	public void searchRoute(LatLng latLng){
		if (!isFirstLoc) {
			UIHelper.ToastMessage(context, "正在搜索路径");
			route = null;
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
				mBaiduMap.hideInfoWindow();
			}
			PlanNode stNode = PlanNode.withLocation(myLatLng);
			PlanNode enNode = PlanNode.withLocation(latLng);
			mrSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode)
					.to(enNode));
		}else {
			needRoute = true;
			wantRoute_LatLng = latLng;
			beginLocation();
		}
	}
	
	/**
	 * Removes the markers of one menu from the map and forgets its list; it does nothing when no
	 * groups exist or the menu's key is unknown.
	 */
	public void removeMarkers(final QuickMenu quickMenu) {
		if (dataMap==null) {
			return;
		}
		if (dataMap.isEmpty()) {
			return;
		}
		if (dataMap.containsKey(quickMenu.getKey())) {
			List<Marker> list = dataMap.get(quickMenu.getKey());
			for (Marker marker : list) {
				marker.remove();
			}
			dataMap.remove(quickMenu.getKey());
		}
	}

	/**
	 * Removes every overlay from the map in one call.
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	public void resetOverlay(View view) {
	}
	
	@Override
	public void onPause() {
		// The map view and location client follow the fragment lifecycle: paused and stopped here,
		// resumed and restarted in onResume.
		mMapView.onPause();
		if (mLocClient!=null) {
			mLocClient.stop();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		if (mLocClient!=null) {
			mLocClient.start();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// 回收 bitmap 资源
		bd.recycle();
		// Turns off the location layer enabled in onActivityCreated and destroys the geocoder when
		// setLocation has created one.
		mBaiduMap.setMyLocationEnabled(false);
		if (mSearch != null) {
			mSearch.destroy();
		}
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// With mMapView null, MyLocationListenner ignores any fix delivered afterwards.
		mMapView = null;
		super.onDestroy();
	}
	
	/**
	 * Keeps one highlighted marker: the previous focus gets bd back and the tapped marker gets
	 * bd_search; tapping the focused marker again leaves it highlighted.
	 */
	public void setFocusMarker(Marker clickMarker) {
		if (focusMarker == null) {
			focusMarker = clickMarker;
			clickMarker.setIcon(bd_search);
		} else {
			focusMarker.setIcon(bd);
			clickMarker.setIcon(bd_search);
			focusMarker = clickMarker;
		}
	}

	
	
	/********************反向地址解析*************************/
	public void setLocation(LatLng latlng) {
		final LatLng location = latlng;
		// Each call creates a new GeoCoder and replaces mSearch; the address arrives in
		// onGetReverseGeoCodeResult.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(location));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result or any error code gives a not-found toast; otherwise the resolved address
		// itself is toasted.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			UIHelper.ToastMessage(context, "抱歉，未能找到结果");
			return;
		}
		UIHelper.ToastMessage(context, result.getAddress());
	}

	// 获取表单信息
	private Form mForm;
	private DataSourceModel dataSourceModel;
	/**
	 * Loads the data for a "dialog" action and shows it in a MarkerActionDialog. The text after
	 * the first ':' of the action, so "X" for "dialog:X", is parsed as a form whose data source
	 * URL is then fetched together with the item id and marker list. On success the dialog
	 * receives the form, the response, the markers, markerposition_in_list and the button
	 * listener, and is placed near the list button at 30% of the display width.
	 */
	public void loadData1(final String actionType,final OnBtnClickListener onBtnClickListener,final int id,final List<Marker> markerList) {
		String dataSourceUrl = null;
		String form_parse = actionType.substring(actionType.indexOf(":")+1);
		try {
			mForm = Form.parse(form_parse);
			dataSourceUrl = mForm.getDataSource();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		DataSource.ObtainData(context, dataSourceUrl,actionType,id,markerList,onBtnClickListener, new DataSource.InvokeCallBack1() {

			@Override
			public void onFail(Exception ex) {
				UIHelper.ToastMessage(context, ex.getMessage());
			}

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(DataSourceModel response) {
				dataSourceModel = response;
				MarkerActionDialog markerActionDialog = new MarkerActionDialog(context, 
						mForm, response,markerList,markerposition_in_list,onBtnClickListener);
				markerActionDialog.show();
				// 获取Dialog布局属性并设置
				WindowManager.LayoutParams params = markerActionDialog.getWindow()
						.getAttributes();
				Window window = markerActionDialog.getWindow();
				// 自定义Dialog宽
				params.width = (int) (0.3 * width);
				window.setGravity(Gravity.TOP | Gravity.LEFT);
				params.alpha = 30;
				// 设置位置
				ImageView list_btn = (ImageView) getActivity().findViewById(R.id.list_button);
				params.x = (int) list_btn.getX();
				// The dialog's top sits two and a half button heights below the list button's top:
				// a 48 px button at y 100 gives y 220.
				params.y = (int) list_btn.getY() + (int) (list_btn.getHeight()*2.5);
				// 设置dialog属性
				markerActionDialog.getWindow().setAttributes(params);
			}
		});
		
	}

	/**
	 * Dispatches on the menu's "actionType" attribute by prefix. A "webview" action replaces
	 * main_content with a WebViewKitFragment for the text after the first ':' and adds the change
	 * to the back stack, so Back returns to the map. A "dialog" action builds a button listener
	 * and loads the form through loadData1 for the item's id. Any other prefix does nothing.
	 */
	public void initPopMenu(QuickMenu quickMenu ,final Item item, final LatLng latLng) {
		final String actionType = (String) quickMenu.getAttributeMap().get("actionType");
		if (actionType.startsWith("webview")) {
			WebViewKitFragment wvFragmnet = new WebViewKitFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("menu", quickMenu);
			bundle.putString("url", actionType.substring(actionType.indexOf(":")+1));
			wvFragmnet.setArguments(bundle);  
			FragmentTransaction transaction = getFragmentManager()   
                    .beginTransaction();   
            transaction.replace(R.id.main_content, wvFragmnet);  
            transaction.addToBackStack(null);  
            transaction.commit(); 
		}else if (actionType.startsWith("dialog")) {
			//查询表单获取信息
			OnBtnClickListener onBtnClickListener = new OnBtnClickListener() {
				@Override
				public void onBtnClick(List<FormCondition> settedConditionList,FormBtn btn) {
					// The button value picks the action: "CLOSE" or any value starting with
					// "action" returns at once, "route" plans a route to the tapped point, and
					// "intent" values launch AppInvokeActV1.
					if(("CLOSE").equals(btn.getValue())||btn.getValue().startsWith("action")){
						return;
					}else if(("route").equals(btn.getValue())){
						searchRoute(latLng);
					}else if (btn.getValue().startsWith("intent")){
						// The value has the form intent:appid|action|d1,d2,...: for
						// intent:app1|open|lat=1,lng=2 the extras are appid app1, action open and
						// data [lat=1, lng=2]; fewer than three '|' parts throw
						// ArrayIndexOutOfBoundsException.
						String value = btn.getValue().substring("intent:".length());
						ArrayList<String> dataList = new ArrayList<String>();
						// 根据格式截取出 appid，action 和 data
						String[] intent = value.split("\\|");
						String appid = intent[0];
						String action = intent[1];
						// 构造 ArrayList<String> data
						String[] datas = intent[2].split(",");
						for(String data : datas){
							dataList.add(data);
						}
						Intent intent_app = new Intent(getActivity(),AppInvokeActV1.class);
						intent_app.putExtra("appid", appid);
						intent_app.putExtra("action", action);
						intent_app.putStringArrayListExtra("data", dataList);
						startActivity(intent_app);
					}else if("detail".equals(btn.getValue())){
					}
				}
			};
			loadData1(actionType,onBtnClickListener,Integer.parseInt(item.getElementList()
					.get("id").getValue()),markerList);
		}
		
	}

	/*********************** 百度定位 *********************************/
	/** 定位 */
	public void beginLocation() {
		// Uses the client's last known location instead of waiting for a new fix; with none it
		// only toasts and leaves any pending route or radius request waiting. Each successful call
		// adds another device position marker.
		BDLocation location = mLocClient.getLastKnownLocation();
		if (location == null) {
			UIHelper.ToastMessage(context, "无法获取位置");
			return;
		}
		myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		OverlayOptions oo = new MarkerOptions().position(myLatLng)
				.icon(bd_loc).perspective(false).anchor(0.5f, 0.5f)
				.zIndex(quickMenu.getId());
		marker_loc = (Marker) mBaiduMap.addOverlay(oo);
		// The first fix switches to zoom 11, centres there and replays whichever pending request
		// was recorded, a route taking precedence over a radius search.
		if (isFirstLoc) {
			isFirstLoc = false;
			// 提示获取位置
			UIHelper.ToastMessage(context, "定位成功");
			// 改变地图中心点
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myLatLng);
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(11.0f);
			mBaiduMap.setMapStatus(msu);
			mBaiduMap.animateMapStatus(u);
			if (needRoute&&wantRoute_LatLng!=null) {
				searchRoute(wantRoute_LatLng);
			}else if (needRound&&myLatLng!=null) {
				searchRound(markerList, radius, myLatLng);
			}
		}
		// Recentres once per view creation, which also covers a fix that arrives after isFirstLoc
		// was already cleared.
		if (isFirstCenter) {
			MapStatus mMapStatus = new MapStatus.Builder().target(myLatLng).build();
			//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			//改变地图状态
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
			isFirstCenter = false;
		}
	}

	/** 定位实现类 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Feeds each fix into the map's location layer with its accuracy radius and a fixed
		 * direction of 100. On the first fix it repeats beginLocation's first-fix work, so
		 * whichever of the two sees a fix first sets myLatLng and replays pending requests. Later
		 * fixes only update the location layer and do not refresh myLatLng.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不再处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				// 新建地图坐标根据经纬度
				myLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				// 提示获取位置
				UIHelper.ToastMessage(context, "定位成功");
				// 改变地图中心点
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myLatLng);
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(11.0f);
				mBaiduMap.setMapStatus(msu);
				mBaiduMap.animateMapStatus(u);
				if (needRoute&&wantRoute_LatLng!=null) {
					searchRoute(wantRoute_LatLng);
				}else if (needRound&&myLatLng!=null) {
					searchRound(markerList, radius, myLatLng);
				}
			}
			if (isFirstCenter) {
				MapStatus mMapStatus = new MapStatus.Builder().target(myLatLng).build();
				//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				//改变地图状态
				mBaiduMap.animateMapStatus(mMapStatusUpdate);
				isFirstCenter = false;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
		
	}
	/************************** 百度定位 end ***************************/

	
	/************************** 范围计算 **************************/
	/** 显示半径范围内的站点并画圆 */
	public void searchRound(List<Marker> markerList, double meter, LatLng myLatLng) {
		// Shows only the points within meter metres of myLatLng and hides the rest together with
		// their labels at the same index. The long-press point counts as a match when inside the
		// radius but is never hidden. With a match a translucent circle of that radius is drawn
		// around the device and the map frames the device position; with none only a toast
		// appears. For meter 500 a point 320 m away stays visible and one 800 m away is hidden.
		DistanceUtil distanceUtil = new DistanceUtil();
		LatLng l;
		List<LatLng> searchLatLng = new ArrayList<LatLng>();
		double JULI = 0;
		for (int i = 0; i < markerList.size(); i++) {
			l = new LatLng(markerList.get(i).getPosition().latitude,
					markerList.get(i).getPosition().longitude);
			if (distanceUtil.getDistance(myLatLng, l) <= meter) {
				markerList.get(i).setVisible(true);
				textList.get(i).setVisible(true);
				searchLatLng.add(l);
				if (JULI<distanceUtil.getDistance(myLatLng, l)) {
					JULI = distanceUtil.getDistance(myLatLng, l);
				}
			} else {
				markerList.get(i).setVisible(false);
				textList.get(i).setVisible(false);
			}
		}
		LatLng longLatLng;
		if (longMarkers.size()>=1) {
			longLatLng = new LatLng(longMarkers.get(0).getPosition().latitude,
					longMarkers.get(0).getPosition().longitude);
			if (distanceUtil.getDistance(longLatLng, myLatLng) <= meter) {
				searchLatLng.add(longLatLng);
			}
		}
		if (searchLatLng.size()<1) {
			UIHelper.ToastMessage(context, "未搜索到查询结果，请扩大搜索范围!");
		}else {
			CircleOptions circleOptions = new CircleOptions();   
			// The radius is cast to int, so a 1500.7 m search draws a 1500 m circle while the
			// filter above compared against 1500.7.
			circleOptions.radius((int)meter);
			circleOptions.fillColor(Color.argb(127, 98, 255, 248));
			circleOptions.center(myLatLng);  
			circle = (Circle) mBaiduMap.addOverlay(circleOptions);
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(myLatLng);
			LatLngBounds bounds = builder.build();
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLngBounds(bounds);
			mBaiduMap.animateMapStatus(u);
		}
	}
	
	private LatLng countLatLng(String whatpoint) {
		LatLng latlng = null;
		double maxLA = 0;
		double maxLO = 0;
		double minLA = 100;
		double minLO = 1000;
		DistanceUtil distanceUtil = new DistanceUtil();
		if ("NE".equals(whatpoint)) {
			latlng = new LatLng(maxLA, maxLO);
		} else if ("SW".equals(whatpoint)) {
			latlng = new LatLng(minLA, minLO);
		}
		return latlng;
	}


	/** 导航 */
	public void Navi(double latitude,double longitude) {
		// Plans a driving route like searchRoute but without checking for a fix or clearing the
		// old overlay; myLatLng must already be set.
		LatLng latLng = new LatLng(latitude, longitude);
		PlanNode stNode = PlanNode.withLocation(myLatLng);
		PlanNode enNode = PlanNode.withLocation(latLng);
		mrSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(
				enNode));
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Any error toasts and leaves the current state. On success only the first route line is
		// drawn: nodeIndex resets to -1, the step buttons appear, and the new DrivingRouteOverlay
		// also becomes the marker click handler, so point markers stop opening their actions until
		// close_Route restores the default handler.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			UIHelper.ToastMessage(context, "抱歉，未找到结果");
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			mBtnPre.setOnClickListener(clickListener);
			mBtnNext.setOnClickListener(clickListener);
			mBtnCloseRoute.setOnClickListener(clickListener);
			
			mBtnPre.setVisibility(View.VISIBLE);
			mBtnNext.setVisibility(View.VISIBLE);
			mBtnCloseRoute.setVisibility(View.VISIBLE);
			
			route = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new DrivingRouteOverlay(
					mBaiduMap);
			routeOverlay = overlay;
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}


	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

	}

	/**
	 * Acts only for the close button and only when a route was drawn: it removes the route, hides
	 * the step buttons and the info window and gives marker taps back to onMarkerClickListener.
	 */
	public void close_Route(View v) {
		if (v.getId() == R.id.close_route) {
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
				mBtnPre.setVisibility(View.INVISIBLE);
				mBtnNext.setVisibility(View.INVISIBLE);
				mBtnCloseRoute.setVisibility(View.INVISIBLE);
				mBaiduMap.hideInfoWindow();
				mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
			}
		}
	}
	
	/** 上、下一步监听 */
	public void nodeClick(View v) {
		// Steps through the route and shows the current step's instructions in an info window at
		// its entrance. From -1 the first Next shows step 0, Next stops at the last step, and Pre
		// moves back only while nodeIndex is above 1: with 5 steps, five Next presses reach index
		// 4, and Pre then goes to 3, 2 and 1 and stays there.
		if (nodeIndex < -1 || route == null || route.getAllStep() == null
				|| nodeIndex > route.getAllStep().size())
			return;
		if (v.getId() == R.id.next && nodeIndex < route.getAllStep().size() - 1) {
			nodeIndex++;
		} else if (v.getId() == R.id.pre && nodeIndex > 1) {
			nodeIndex--;
		}
		if (nodeIndex < 0|| nodeIndex >= route.getAllStep().size()) {
			return;
		}
		LatLng nodeLocation = null;
		String nodeTitle = null;
		Object step = route.getAllStep().get(nodeIndex);
		// Steps are matched by type so driving, walking and transit lines share this code; a step
		// of any other type leaves nodeLocation null and shows nothing.
		if (step instanceof DrivingRouteLine.DrivingStep) {
			nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrace()
					.getLocation();
			nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
		} else if (step instanceof WalkingRouteLine.WalkingStep) {
			nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrace()
					.getLocation();
			nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
		} else if (step instanceof TransitRouteLine.TransitStep) {
			nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrace()
					.getLocation();
			nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
		}

		if (nodeLocation == null || nodeTitle == null) {
			return;
		}
		// The map jumps to the step without animation, and the popup text is capped at the display
		// width recorded by initButton.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
		viewCache = getActivity().getLayoutInflater().inflate(R.layout.custom_text_view, null);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		popupText.setBackgroundResource(R.drawable.popup);
		popupText.setText(nodeTitle);
		popupText.setMaxWidth(width);
		mBaiduMap.showInfoWindow(new InfoWindow(popupText, nodeLocation, 0));
	}

	@Override
	public void onMapClick(LatLng paramLatLng) {
		// Closes the step info window when called as the map click callback.
		mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi paramMapPoi) {
		return false;
	}

	/**
	 * Sizes a SearchDialog by the current display width class but scales the width recorded in
	 * width: below 801 px it takes 80%, up to 1249 px 70%, beyond that 50%, so with width 1000 the
	 * dialog is 700 px wide. The same dialog is returned.
	 */
	public SearchDialog getWidth(SearchDialog serDialog) {
		WindowManager.LayoutParams params = serDialog.getWindow().getAttributes(); 
		WindowManager manager = getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay();
		int W = display.getWidth();
		int H = display.getHeight();
		if (W<801) {
			params.width = (int) (0.8 * width);
		}else if (W>800&&W<1250) {
			params.width = (int) (0.7 * width);
		}else {
			params.width = (int) (0.5 * width);
		}
		Log.v("mLog", params.width+":::"+"params.width");
		serDialog.getWindow().setAttributes(params); 	
		return serDialog;
	}
	
	@Override
	public void onMapStatusChange(MapStatus status) {
		System.out.println("执行2");
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		System.out.println("执行");
		// Redraws the points through initOverlay from the stored quickMenu and dataModel;
		// dataModel is null until loadData has succeeded.
		initOverlay(quickMenu, dataModel);
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
		System.out.println("执行1");
	}

	/**
	 * Applies the radius typed in et_Radiu, in metres, after clearing the name search and any
	 * previous circle. An empty field shows all points, toggles the keyboard, toasts and returns
	 * false. A number is searched at once when a fix exists, or saved in radius with needRound set
	 * so the first fix replays it. Text that is not a number makes parseDouble throw
	 * NumberFormatException.
	 */
	public boolean DrawCirlce(){
		
		// Clearing search_editer fires its text watcher, which shows every point before the radius
		// filter hides some.
		search_editer.setText("");
		
		String radiu = et_Radiu.getText().toString().trim();
		if (circle!=null) {
			circle.remove();
		}
		if ("".equals(radiu)) {
			for(int i=0;i<markerList.size();i++){
				markerList.get(i).setVisible(true);
				textList.get(i).setVisible(true);
			}
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			UIHelper.ToastMessage(context, "请输入搜索半径！");
			return false;
		}else {
			if (!isFirstLoc&&myLatLng!=null) {
				searchRound(markerList, Double.parseDouble(radiu), myLatLng);
			}else {
				needRound = true;
				radius = Double.parseDouble(radiu);
				beginLocation();
			}
		}
		if (!"".equals(radiu)) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return true;
	}
}
