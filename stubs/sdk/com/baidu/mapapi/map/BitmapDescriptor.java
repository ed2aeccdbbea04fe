// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.map;

/** Names a drawable; nothing is decoded, since nothing is drawn. */
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void recycle() {
	}
}
