// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Puts a group of overlays on a map and takes them off again. */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap map;
	private final List<Overlay> added = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap map) {
		this.map = map;
	}

	protected abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions o : getOverlayOptions())
			added.add(map.addOverlay(o));
	}

	public final void removeFromMap() {
		for (Overlay o : added)
			o.remove();
		added.clear();
	}

	public void zoomToSpan() {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		boolean any = false;
		for (Overlay o : added)
			if (o instanceof Marker) {
				b.include(((Marker) o).getPosition());
				any = true;
			}
		if (any)
			map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(b.build()));
	}

	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
