// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
	private LatLng center;
	private int radius;

	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	Overlay create() {
		Circle c = new Circle();
		c.center = center;
		c.radius = radius;
		return c;
	}
}
