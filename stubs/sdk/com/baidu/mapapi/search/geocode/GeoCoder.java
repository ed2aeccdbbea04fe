// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.search.geocode;

/** No address service here: a reverse lookup answers "not found" on the calling thread. */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		ReverseGeoCodeResult r = new ReverseGeoCodeResult();
		r.error = ReverseGeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
		listener.onGetReverseGeoCodeResult(r);
		return true;
	}

	public void destroy() {
	}
}
