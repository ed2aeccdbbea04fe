// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/** The device position is the "setting" preferences "latitude"/"longitude" (strings), written as a user would. */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public BDLocation getLastKnownLocation() {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String lat = sp.getString("latitude", null), lng = sp.getString("longitude", null);
		if (lat == null || lng == null)
			return null;
		return new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng), 30f);
	}

	/** Starts locating: the listeners receive the position on the main thread. */
	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				BDLocation location = getLastKnownLocation();
				if (started && location != null)
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
						l.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		started = false;
	}
}
