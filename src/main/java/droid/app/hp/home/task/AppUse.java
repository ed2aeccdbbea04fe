/*
 * Turns a JSON response into an AppUse holding the access key and a BaseApp filled from whichever
 * upper-case fields are present and non-null. A missing access_key is fatal. Every other field is
 * optional and keeps its BaseApp value when absent. JSON type errors are rethrown as a generic
 * data-format exception.
 */
package droid.app.hp.home.task;

import droid.app.hp.UrlConfig;
import droid.app.hp.bean.Entity;
import droid.app.hp.common.StringUtils;
import droid.app.hp.repository.BaseApp;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用使用授权实体类
 */
public class AppUse extends Entity{
	private String accessKey;
	/**
	 * Created up front so parse can fill it through getApp without a null check.
	 */
	private BaseApp app=new BaseApp();
	
	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public BaseApp getApp() {
		return app;
	}

	public void setApp(BaseApp app) {
		this.app = app;
	}

	public static AppUse parse(String str) throws Exception{
		AppUse appuse=null;
		// An empty input returns null rather than throwing, so callers must check for null.
		if(StringUtils.isEmpty(str)){
			return appuse;
		}else{
			appuse=new AppUse();
		}
		try {
			JSONObject jsobj = new JSONObject(str);
			// This exception is not a JSONException, so it escapes the catch below with its own
			// message.
			if(jsobj.isNull("access_key")){
				throw new Exception("无法验证应用权限!");
			}
			appuse.setAccessKey(jsobj.getString("access_key"));
			if(!jsobj.isNull("APP_ID")){
				appuse.getApp().setAppId(jsobj.getString("APP_ID"));
			}
			if(!jsobj.isNull("NAME")){
				appuse.getApp().setAppName(jsobj.getString("NAME"));
			}
			if(!jsobj.isNull("NAME_EL")){
				appuse.getApp().setAppNameEn(jsobj.getString("NAME_EL"));
			}
			if(!jsobj.isNull("ICON")){
				appuse.getApp().setAppIco(jsobj.getString("ICON"));
			}
			if(!jsobj.isNull("DOWNLOADURL")){
				String downloadUrl=jsobj.getString("DOWNLOADURL");
				// Non-empty relative URLs get UrlConfig.baseUrl prepended; an empty string is
				// stored unchanged.
				if(!StringUtils.isEmpty(downloadUrl) && !downloadUrl.startsWith("http")){
					downloadUrl=UrlConfig.baseUrl+downloadUrl;
				}
				appuse.getApp().setDownloadUrl(downloadUrl);
			}
			if(!jsobj.isNull("STARTINFO")){
				appuse.getApp().setStartInfo(jsobj.getString("STARTINFO"));
			}
			if(!jsobj.isNull("COMPANY")){
				appuse.getApp().setAppCompany(jsobj.getString("COMPANY"));
			}
			if(!jsobj.isNull("PUBLICSTATE")){
				// Only the string 0 means public; any other value, 1 for instance, marks the app
				// as unauthorised.
				appuse.getApp().setAuth("0".equals(jsobj.getString("PUBLICSTATE"))?BaseApp.AUTH.PUBLIC:BaseApp.AUTH.UNAUTH);
			}
			if(!jsobj.isNull("TYPE")){
				String appType=jsobj.getString("TYPE");
				// An unrecognised type is ignored and the app keeps whatever type it already had.
				if("NATIVE".equals(appType)){
					appuse.getApp().setAppType(BaseApp.APP_TYPE.NATIVE);
				}else if("WEB".equals(appType)){
					appuse.getApp().setAppType(BaseApp.APP_TYPE.WEB);
				}else if("SERVICE".equals(appType)){
					appuse.getApp().setAppType(BaseApp.APP_TYPE.SERVICE);
				}
			}
			if(!jsobj.isNull("UPDATE_DATE")){
				// Read as milliseconds since the epoch, the unit java.util.Date expects; a
				// non-numeric value raises a JSONException.
				long date=jsobj.getLong("UPDATE_DATE");
				appuse.getApp().setDate(new Date(date));
			}
			if(!jsobj.isNull("VERSION")){
				appuse.getApp().setVersion(jsobj.getString("VERSION"));
			}
			if(!jsobj.isNull("VERSION_CODE")){
				appuse.getApp().setVersionCode(jsobj.getInt("VERSION_CODE"));
			}
			if(!jsobj.isNull("FORCE_UPDATE_BEFORE")){
				appuse.getApp().setForceUpdateVersion(jsobj.getInt("FORCE_UPDATE_BEFORE"));
			}
			if(!jsobj.isNull("FORCE_UPDATE")){
				appuse.getApp().setForceUpdate(jsobj.getInt("FORCE_UPDATE"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new Exception("数据格式错误!");
		}
		
		return appuse;
	}
}
