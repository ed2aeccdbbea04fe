// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
	LatLng center;
	int radius;

	public LatLng getCenter() {
		return center;
	}

	public int getRadius() {
		return radius;
	}
}
