// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

/** Keeps the overlays as objects, the camera target, the info window and the listeners. */
public class BaiduMap {
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(null, 12f);
	private InfoWindow infoWindow;
	private MyLocationData locationData;
	private boolean myLocationEnabled;
	private OnMarkerClickListener markerClickListener;
	private OnMapLongClickListener longClickListener;
	private OnMyLocationClickListener myLocationClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.create();
		o.map = this;
		overlays.add(o);
		return o;
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.apply(status);
	}

	/**
	 * In this stub the status changes at once, unlike the Baidu SDK, which moves the map there
	 * with an animation.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	/**
	 * The listeners are only stored here; no tap ever reaches them, unlike the SDK, where map taps
	 * call them.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener l) {
		longClickListener = l;
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener l) {
		myLocationClickListener = l;
	}
}
