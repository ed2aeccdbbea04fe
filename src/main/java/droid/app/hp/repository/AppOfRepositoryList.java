/*
 * Parses one page of repository apps: page numbers default to 1, shared app fields come from
 * MyApp.parse with the given auth apps, and each app is converted to AppOfRepository and given
 * ADDSTATE, D and IMGLIST from its JSON row.
 */
package droid.app.hp.repository;

import droid.app.hp.apps.MyApp;
import droid.app.hp.ui.login.AuthApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用仓库的一页应用：{"pageIndex","pageCount","list":[应用, 另有ADDSTATE、D、IMGLIST]}
 */
public class AppOfRepositoryList {

	private int pageindex;
	private int pageCount;
	private List<AppOfRepository> appList = new ArrayList<AppOfRepository>();

	public int getPageindex() {
		return pageindex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public List<AppOfRepository> getAppList() {
		return appList;
	}

	public static AppOfRepositoryList parse(String jsonText, List<AuthApp> authApps) throws JSONException {
		AppOfRepositoryList page = new AppOfRepositoryList();
		JSONObject json = new JSONObject(jsonText);
		page.pageindex = json.optInt("pageIndex", 1);
		page.pageCount = json.optInt("pageCount", 1);
		// The app fields are read as for the user's apps; the repository's own ones follow.
		List<MyApp> apps = MyApp.parse(jsonText, authApps);
		// Rows pair with parsed apps by index, so MyApp.parse must return one app per "list" entry
		// in the same order.
		for (int i = 0; i < apps.size(); i++) {
			JSONObject row = json.getJSONArray("list").getJSONObject(i);
			AppOfRepository app = AppOfRepository.parseAppOfRepository(apps.get(i));
			app.setAdded(row.optBoolean("ADDSTATE"));
			app.setDownCount(row.optInt("D"));
			JSONArray imgs = row.optJSONArray("IMGLIST");
			// A missing IMGLIST leaves no screenshots; each present entry must be an object with
			// an IMG string.
			for (int j = 0; imgs != null && j < imgs.length(); j++) {
				app.getImgList().add(imgs.getJSONObject(j).getString("IMG"));
			}
			page.appList.add(app);
		}
		return page;
	}
}
