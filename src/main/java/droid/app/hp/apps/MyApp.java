/*
 * Represents an app the user holds, as a BaseApp subtype with its own equality rule. It builds
 * instances either by copying a BaseApp or by parsing a server JSON reply. parse reads the "list"
 * array and maps each entry's upper-case keys onto setters. It also resolves relative download
 * URLs against UrlConfig.baseUrl and derives the authorisation state from PUBLICSTATE.
 */
package droid.app.hp.apps;

import droid.app.hp.UrlConfig;
import droid.app.hp.common.StringUtils;
import droid.app.hp.repository.BaseApp;
import droid.app.hp.ui.login.AuthApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：权限应用实体类.
 */
public class MyApp extends BaseApp {

	/**
	 * Two apps are equal when they have the same class and their app id, app type, area and user
	 * all match. The guard below must pass first, otherwise the result is false. It passes, for
	 * example, whenever this app has a non-empty app id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {
			MyApp other = (MyApp) obj;
			if ((this.getAppId() != null && !("").equals(this.getAppId()))
					|| (other.getAppId() == null && !("").equals(other
							.getAppId()))
					|| (this.getArea() != null
							&& (!("").equals(other.getArea()) || (this.getUser() != null && !("")
									.equals(other.getUser()))))) {
				// The comparison calls equals on this object's own values, so each of the four
				// getters on this object must return non-null when this point is reached.
				if (this.getAppId().equals(other.getAppId())
						&& this.getAppType().equals(other.getAppType())
						&& this.getArea().equals(other.getArea())
						&& this.getUser().equals(other.getUser())) {
					return true;
				}
			} 
		}
		return false;
	}
	
	
	/**
	 * Copies each listed field into a new MyApp one setter at a time, turning a plain BaseApp into
	 * this type.
	 */
	public static MyApp parseMyApp(BaseApp baseApp) {
		MyApp myApp = new MyApp();
		myApp.setAppId(baseApp.getAppId());
		myApp.setAppName(baseApp.getAppName());
		myApp.setAppNameEn(baseApp.getAppNameEn());
		myApp.setAppIco(baseApp.getAppIco());
		myApp.setDownloadUrl(baseApp.getDownloadUrl());
		myApp.setStartInfo(baseApp.getStartInfo());
		myApp.setAppCompany(baseApp.getAppCompany());
		myApp.setAuth(baseApp.getAuth());
		myApp.setAppLevel(baseApp.getAppLevel());
		myApp.setAppType(baseApp.getAppType());
		myApp.setLatest(baseApp.isLatest());
		myApp.setDate(baseApp.getDate());
		myApp.setVersion(baseApp.getVersion());
		myApp.setVersionCode(baseApp.getVersionCode());
		myApp.setUserVersionCode(baseApp.getUserVersionCode());
		myApp.setForceUpdate(baseApp.getForceUpdate());
		myApp.setForceUpdateVersion(baseApp.getForceUpdateVersion());
		myApp.setPublicState(baseApp.getPublicState());
		myApp.setCategory(baseApp.getCategory());
		myApp.setAppInfo(baseApp.getAppInfo());
		myApp.setArea(baseApp.getArea());
		myApp.setId(baseApp.getId());
		myApp.setUser(baseApp.getUser());
		return myApp;
	}
	
	
	/**
	 * Returns an empty list for empty text or when the "list" key is missing or JSON null, and
	 * throws JSONException for malformed JSON. A key that is absent or null leaves the matching
	 * field at its default.
	 */
	public static List<MyApp> parse(String jsonText, List<AuthApp> myAuthApps)
			throws JSONException {
		List<MyApp> myApps = new ArrayList<MyApp>();
		MyApp myApp;
		if (StringUtils.isEmpty(jsonText)) {
			return myApps;
		}
		JSONObject json = new JSONObject(jsonText);
		if (json.isNull("list")) {
			return myApps;
		}
		JSONArray subjsons = json.getJSONArray("list");
		for (int i = 0; i < subjsons.length(); i++) {
			JSONObject subjson = subjsons.getJSONObject(i);
			myApp = new MyApp();

			if (!subjson.isNull("APP_ID")) {
				myApp.setAppId(subjson.getString("APP_ID"));
			}
			if (!subjson.isNull("NAME")) {
				myApp.setAppName(subjson.getString("NAME"));
			}
			if (!subjson.isNull("NAME_EL")) {
				myApp.setAppNameEn(subjson.getString("NAME_EL"));
			}
			if (!subjson.isNull("ICON")) {
				myApp.setAppIco(subjson.getString("ICON"));
			}
			if (!subjson.isNull("DOWNLOADURL")) {
				String downloadUrl = subjson.getString("DOWNLOADURL");
				if (!StringUtils.isEmpty(downloadUrl)) {
					// Relative paths get the base URL prepended, e.g. "/files/a.apk" becomes
					// UrlConfig.baseUrl + "/files/a.apk". Anything starting with http, including
					// https, is kept as it is, and an empty string is stored unchanged.
					if (!downloadUrl.startsWith("http")) {
						downloadUrl = UrlConfig.baseUrl + downloadUrl;
					}
				}
				myApp.setDownloadUrl(downloadUrl);
			}
			if (!subjson.isNull("STARTINFO")) {
				myApp.setStartInfo(subjson.getString("STARTINFO"));
			}
			if (!subjson.isNull("COMPANY")) {
				myApp.setAppCompany(subjson.getString("COMPANY"));
			}
			if (!subjson.isNull("PUBLICSTATE")) {
				// First pass: "0" gives PUBLIC and any other value gives UNAUTH. The authorisation
				// block at the end of the loop can overwrite this.
				myApp.setAuth("0".equals(subjson.getString("PUBLICSTATE")) ? BaseApp.AUTH.PUBLIC
						: BaseApp.AUTH.UNAUTH);
			}
			if (!subjson.isNull("APPLEVEL")) {
				myApp.setAppLevel(subjson.getInt("APPLEVEL"));
			}

			if (!subjson.isNull("TYPE")) {
				String type = subjson.getString("TYPE");
				// Any other type string leaves the app type unset.
				if ("NATIVE".equals(type)) {
					myApp.setAppType(BaseApp.APP_TYPE.NATIVE);
				} else if ("WEB".equals(type)) {
					myApp.setAppType(BaseApp.APP_TYPE.WEB);
				} else if ("SERVICE".equals(type)) {
					myApp.setAppType(BaseApp.APP_TYPE.SERVICE);
				}
			}
			if (!subjson.isNull("NEW")) {
				myApp.setLatest(subjson.getBoolean("NEW"));
			}

			if (!subjson.isNull("UPDATE_DATE")) {
				// Read as milliseconds since the epoch, the unit the Date(long) constructor takes.
				long update_date = subjson.getLong("UPDATE_DATE");
				myApp.setDate(new Date(update_date));
			}

			if (!subjson.isNull("VERSION")) {
				myApp.setVersion(subjson.getString("VERSION"));
			}
			if (!subjson.isNull("VERSION_CODE")) {
				myApp.setVersionCode(subjson.getInt("VERSION_CODE"));
			}

			if (!subjson.isNull("USE_VERSION_CODE")) {
				myApp.setUserVersionCode(subjson.getInt("USE_VERSION_CODE"));
			}
			if (!subjson.isNull("FORCE_UPDATE_BEFORE")) {
				myApp.setForceUpdateVersion(subjson
						.getInt("FORCE_UPDATE_BEFORE"));
			}
			if (!subjson.isNull("FORCE_UPDATE")) {
				myApp.setForceUpdate(subjson.getInt("FORCE_UPDATE"));
			}

			if (!subjson.isNull("CATEGORY")) {
				myApp.setCategory(subjson.getString("CATEGORY"));
			}

			if (!subjson.isNull("INFO")) {
				// An empty description is replaced by a placeholder text.
				myApp.setAppInfo(StringUtils.isEmpty(subjson.getString("INFO"))?"暂无简介":subjson.getString("INFO"));
			}

			// 授权状态赋值
			String publicState = subjson.getString("PUBLICSTATE");
			// publicState is read just above without an isNull check, so an entry lacking
			// PUBLICSTATE makes getString throw JSONException out of parse. The mapping below
			// overrides the earlier auth: "1" becomes AUTHED, and values other than 0, 1 or 2 keep
			// the earlier UNAUTH.
			myApp.setPublicState(publicState);
			if ("0".equals(publicState)) {
				myApp.setAuth(AUTH.PUBLIC);
			} else if ("1".equals(publicState)) {
				myApp.setAuth(AUTH.AUTHED);
			} else if ("2".equals(publicState)) {
				myApp.setAuth(AUTH.UNAUTH);
			}
			myApps.add(myApp);
		}
		return myApps;
	}
}
