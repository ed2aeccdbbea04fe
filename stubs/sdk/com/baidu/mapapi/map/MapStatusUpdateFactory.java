// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomTo(final float zoom) {
		return new MapStatusUpdate() {
			MapStatus apply(MapStatus s) {
				return new MapStatus(s.target, zoom);
			}
		};
	}

	public static MapStatusUpdate newLatLng(final LatLng target) {
		return new MapStatusUpdate() {
			MapStatus apply(MapStatus s) {
				return new MapStatus(target, s.zoom);
			}
		};
	}

	public static MapStatusUpdate newLatLngBounds(LatLngBounds b) {
		return newLatLng(new LatLng((b.northeast.latitude + b.southwest.latitude) / 2,
				(b.northeast.longitude + b.southwest.longitude) / 2));
	}

	public static MapStatusUpdate newMapStatus(final MapStatus status) {
		return new MapStatusUpdate() {
			MapStatus apply(MapStatus s) {
				return status;
			}
		};
	}
}
