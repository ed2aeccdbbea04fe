/*
 * Turns a JSON response into scene records, each holding an icon and the apps recommended for it.
 * parseScene reads the response's list array row by row. Each row names one scene and one app, so
 * rows sharing a SCENEID are folded into a single SceneRecommend keyed by that ID, with the app
 * appended to its list in row order. Every app field is copied only when present and not null,
 * apart from PUBLICSTATE, which is read unconditionally near the end of each row.
 */
package droid.app.hp.bean;

import droid.app.hp.UrlConfig;
import droid.app.hp.common.StringUtils;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.repository.BaseApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景
 */
public class SceneRecommend extends Entity{
	private String sceneId;		//场景ID
	private String sceneIcon;	//场景图标
	/**
	 * Apps recommended under this scene; stays null until parseScene adds the first app or
	 * setAppList is called.
	 */
	private List<AppOfRepository> appList;
	
	public String getSceneId() {
		return sceneId;
	}
	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}
	public String getSceneIcon() {
		return sceneIcon;
	}
	public void setSceneIcon(String sceneIcon) {
		this.sceneIcon = sceneIcon;
	}
	public List<AppOfRepository> getAppList() {
		return appList;
	}
	public void setAppList(List<AppOfRepository> appList) {
		this.appList = appList;
	}
	
	/**
	 * Returns a map from scene ID to scene. It is empty when the input is empty, when the error
	 * flag is missing, null or true, or when list is absent. Malformed JSON or a value of the
	 * wrong type raises JSONException rather than yielding a partial map.
	 */
	public static Map<String, SceneRecommend> parseScene(String json) throws JSONException{
		Map<String, SceneRecommend> map = new HashMap<String, SceneRecommend>();
		if(StringUtils.isEmpty(json)) return map;
		JSONObject jo = new JSONObject(json);
		if(jo.isNull("error") || jo.getBoolean("error")) return map;
		if(jo.isNull("list")) return map;
		JSONArray ja = jo.getJSONArray("list");
		for(int i=0;i<ja.length();i++){
			JSONObject job = ja.getJSONObject(i);
			// Rows without a scene ID can't be grouped, so they are skipped entirely and their app
			// is dropped.
			if(job.isNull("SCENEID")) continue;
			String sceneId = job.getString("SCENEID");
			
			if(!map.containsKey(sceneId)){
				SceneRecommend sr = new SceneRecommend();
				map.put(sceneId, sr);
			}
			AppOfRepository app = new AppOfRepository();
			SceneRecommend sr = map.get(sceneId);
			// A later row of the same scene with its own SCENEICON replaces the icon, so the last
			// non-null icon wins.
			if(!job.isNull("SCENEICON")){
				sr.setSceneIcon(job.getString("SCENEICON"));
			}
			if(!job.isNull("APP_ID")){
				app.setAppId(job.getString("APP_ID"));
			}
			if(!job.isNull("NAME")){
				app.setAppName(job.getString("NAME"));
			}
			if(!job.isNull("NAME_EL")){
				app.setAppNameEn(job.getString("NAME_EL"));
			}
            if (!job.isNull("ICON")) {
                app.setAppIco(job.getString("ICON"));
            }
            if (!job.isNull("DOWNLOADURL")) {
                String url = job.getString("DOWNLOADURL");
                // For example, a value of /files/a.apk becomes baseUrl followed by /files/a.apk,
                // while a value that starts with http is kept as it is; an empty string is stored
                // unchanged.
                if (!StringUtils.isEmpty(url) && !url.startsWith("http")) {
                    url = UrlConfig.baseUrl + url;
                }
                app.setDownloadUrl(url);
            }
            if (!job.isNull("STARTINFO")) {
                app.setStartInfo(job.getString("STARTINFO"));
            }
            if (!job.isNull("COMPANY")) {
                app.setAppCompany(job.getString("COMPANY"));
            }
            // This first mapping is provisional: the PUBLICSTATE block below sets auth again for
            // 0, 1 and 2, so a value of 1 is set UNAUTH here but ends as AUTHED.
            if (!job.isNull("PUBLICSTATE")) {
                app.setAuth("0".equals(job.getString("PUBLICSTATE")) ? BaseApp.AUTH.PUBLIC : BaseApp.AUTH.UNAUTH);
            }
            if (!job.isNull("APPLEVEL")) {
                app.setAppLevel(job.getInt("APPLEVEL"));
            }
            // Any TYPE other than the three listed leaves the app type unchanged.
            if(!job.isNull("TYPE")){
				String type = job.getString("TYPE");
				if("NATIVE".equals(type)){
					app.setAppType(BaseApp.APP_TYPE.NATIVE);
				}else if("WEB".equals(type)){
					app.setAppType(BaseApp.APP_TYPE.WEB);
				}else if("SERVICE".equals(type)){
					app.setAppType(BaseApp.APP_TYPE.SERVICE);
				}
			}
			
			if(!job.isNull("ADDSTATE")){
				boolean isAdded = job.getBoolean("ADDSTATE");
				app.setAdded(isAdded);
			}
			if(!job.isNull("NEW")){
				app.setLatest(job.getBoolean("NEW"));
			}
			if(!job.isNull("VERSION")){
				app.setVersion(job.getString("VERSION"));
			}
			if(!job.isNull("VERSION_CODE")){
				app.setVersionCode(job.getInt("VERSION_CODE"));
			}
	        if(!job.isNull("USE_VERSION_CODE")) {
	        	app.setUserVersionCode(job.getInt("USE_VERSION_CODE"));
	        }
	        if(!job.isNull("FORCE_UPDATE_BEFORE")) {
	        	app.setForceUpdateVersion(job.getInt("FORCE_UPDATE_BEFORE"));
	        }
			if(!job.isNull("FORCE_UPDATE")) {
				app.setForceUpdate(job.getInt("FORCE_UPDATE"));
			}

			if(!job.isNull("IMGLIST")){
				JSONArray imgJA = job.getJSONArray("IMGLIST");
				for(int j=0;j<imgJA.length();j++){
					JSONObject imgJO = imgJA.getJSONObject(j);
					if(!imgJO.isNull("IMG")){
						app.getImgList().add(imgJO.getString("IMG"));
					}
				}
			}
			if(!job.isNull("UPDATE_DATE")){
				// The value is handed to Date as milliseconds since the epoch.
				long time = job.getLong("UPDATE_DATE");
				app.setDate(new Date(time));
			}
			
			if(!job.isNull("INFO")){
				String info = job.getString("INFO");
				app.setAppInfo(info);
			}
			if(!job.isNull("D")){
				int count = job.getInt("D");
				app.setDownCount(count);
			}
			if(!job.isNull("CATEGORY")){
				String cate = job.getString("CATEGORY");
				app.setCategory(cate);
			}
			// Unlike the fields above, this read has no null check; a state other than 0, 1 or 2
			// keeps whatever auth was set earlier.
			String pubState = job.getString("PUBLICSTATE");
			app.setPublicState(pubState);
			if("0".equals(pubState))
				app.setAuth(BaseApp.AUTH.PUBLIC);
			else if("1".equals(pubState))
				app.setAuth(BaseApp.AUTH.AUTHED);
			else if("2".equals(pubState))
				app.setAuth(BaseApp.AUTH.UNAUTH);
			
			// The list is created on the scene's first app, so every scene in the returned map has
			// a non-null list holding at least one app.
			if(sr.getAppList()==null){
				sr.setAppList(new ArrayList<AppOfRepository>());
			}
			sr.getAppList().add(app);
		}
		return map;
	}
}
