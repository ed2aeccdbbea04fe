/*
 * Place fixed by the constructor: address text, latitude, longitude and zoom, all kept as strings
 * in whatever form the caller passes. Zoom is stored but has no getter.
 */
package droid.app.hp.bean;

/**
 * 位置：地址、纬度、经度和缩放级别
 */
public class Location extends Base {
	private static final long serialVersionUID = 1L;
	private String addrStr;
	private String latitude;
	private String longitude;
	private String zoom;

	public Location(String addrStr, String latitude, String longitude, String zoom) {
		this.addrStr = addrStr;
		this.latitude = latitude;
		this.longitude = longitude;
		this.zoom = zoom;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
