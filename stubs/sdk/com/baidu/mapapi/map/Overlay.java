// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
	BaiduMap map;
	boolean visible = true;
	int zIndex;
	private Bundle extraInfo;

	public void remove() {
		if (map != null)
			map.overlays.remove(this);
		map = null;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
