/*
 * Static helpers that query the device's connection state and identity. The connectivity methods
 * read the active NetworkInfo from the system ConnectivityManager and treat a null result as no
 * network. Others map a TelephonyManager radio type to a readable label, scan network interfaces
 * for a local IP, and read the Wi-Fi MAC address and default time zone. No state is kept between
 * calls.
 */
package droid.app.hp.dpm.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.TimeZone;

public class NetworkUtils {
	public static final String NET_TYPE_WIFI = "WIFI";
	public static final String NET_TYPE_MOBILE = "MOBILE";
	public static final String NET_TYPE_NO_NETWORK = "no_network";
	public static final String IP_DEFAULT = "0.0.0.0";

	public static boolean isConnectInternet(Context pContext) {
		boolean lIsConnectInternet = false;

		ConnectivityManager lConnManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo lNetworkInfo = lConnManager.getActiveNetworkInfo();
		// With no active network the method returns false without checking availability.
		if (lNetworkInfo != null) {
			// The network is usable
			lIsConnectInternet = lNetworkInfo.isAvailable();
		}

		return lIsConnectInternet;
	}

	public static boolean isConnectWifi(Context pContext) {
		ConnectivityManager mConnectivity = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		int netType = 0;

		if (info != null) {
			netType = info.getType();
		} else {
			// Using -1 when no network is active keeps the type away from TYPE_WIFI, so
			// info.isConnected() below is only reached with a non-null info.
			netType = -1;
		}

		if (netType == ConnectivityManager.TYPE_WIFI) {
			return info.isConnected();
		} else {
			return false;
		}
	}

	/**
	 * Takes one of the TelephonyManager.NETWORK_TYPE_* values, such as NETWORK_TYPE_LTE giving
	 * "LTE"; any value not listed, including NETWORK_TYPE_UNKNOWN, yields "unknown".
	 */
	public static String getNetTypeName(int pNetType) {
		String lNetTypeName = "";

		switch (pNetType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			lNetTypeName = "1xRTT";
			break;

		case TelephonyManager.NETWORK_TYPE_CDMA:
			lNetTypeName = "CDMA: Either IS95A or IS95B";
			break;

		case TelephonyManager.NETWORK_TYPE_EDGE:
			lNetTypeName = "EDGE";
			break;

		case TelephonyManager.NETWORK_TYPE_EHRPD:
			lNetTypeName = "eHRPD";
			break;

		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			lNetTypeName = "EVDO revision 0";
			break;

		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			lNetTypeName = "EVDO revision A";
			break;

		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			lNetTypeName = "EVDO revision B";
			break;

		case TelephonyManager.NETWORK_TYPE_GPRS:
			lNetTypeName = "GPRS";
			break;

		case TelephonyManager.NETWORK_TYPE_HSDPA:
			lNetTypeName = "HSDPA";
			break;

		case TelephonyManager.NETWORK_TYPE_HSPA:
			lNetTypeName = "HSPA";
			break;

		case TelephonyManager.NETWORK_TYPE_HSPAP:
			lNetTypeName = "HSPA+";
			break;

		case TelephonyManager.NETWORK_TYPE_HSUPA:
			lNetTypeName = "HSUPA";
			break;

		case TelephonyManager.NETWORK_TYPE_IDEN:
			lNetTypeName = "iDen";
			break;

		case TelephonyManager.NETWORK_TYPE_LTE:
			lNetTypeName = "LTE";
			break;

		case TelephonyManager.NETWORK_TYPE_UMTS:
			lNetTypeName = "UMTS";
			break;

		default:
			lNetTypeName = "unknown";
		}

		return lNetTypeName;
	}

	/**
	 * @Title: getIPAddress
	 * @Description: 获取本机IP: 获取本机有效的IP，即不是回环的IP
	 * @return String
	 */
	public static String getIPAddress() {
		String ipAddress = IP_DEFAULT;

		try {
			Enumeration<NetworkInterface> lNetworkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
			Enumeration<InetAddress> lInetAddressEnumeration = null;
			// Returns the first non-loopback address found, walking interfaces and their addresses
			// in enumeration order; that address may be IPv4 or IPv6. If every address is
			// loopback, IP_DEFAULT is returned.
			while (lNetworkInterfaceEnumeration.hasMoreElements()) {
				NetworkInterface networkInterface = lNetworkInterfaceEnumeration.nextElement();
				lInetAddressEnumeration = networkInterface.getInetAddresses();
				while (lInetAddressEnumeration.hasMoreElements()) {
					InetAddress inetAddress = lInetAddressEnumeration.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ipAddress = inetAddress.getHostAddress();
						return ipAddress;
					}
				}
			}
		} catch (SocketException ex) {
			// On a SocketException the caller still gets the same default address string.
			ipAddress = "0.0.0.0";
		}

		return ipAddress;
	}

	/**
	 * @Title: getConnTypeName
	 * @Description: 网络类型: 当前网络类型，如wifi,mobile
	 * @param context
	 * @return String
	 */
	public static String getConnTypeName(Context context) {
		ConnectivityManager localConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
		// Otherwise the platform's type name is returned, for example "WIFI" or "MOBILE".
		if (localNetworkInfo == null)
			return NET_TYPE_NO_NETWORK;
		return localNetworkInfo.getTypeName();
	}

	/**
	 * @Title: getMacAddress
	 * @Description: mac 地址
	 * @param context
	 * @return String
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// A null MAC address is reported as the string "Fail" rather than null.
		return info.getMacAddress() != null ? info.getMacAddress() : "Fail";
	}

	/**
	 * @Title: getTimeZone
	 * @Description: 时区
	 * @param context
	 * @return String
	 */
	public static String getTimeZone(Context context) {
		// The result is the TimeZone's toString form, not just its ID.
		TimeZone tz = TimeZone.getDefault();
		return tz.toString();
	}
}
