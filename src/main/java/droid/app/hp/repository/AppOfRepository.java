/*
 * A BaseApp as listed in the app repository, adding whether the user has added it, a download
 * count and screenshot paths. parseAppOfRepository turns a plain BaseApp into one, after which
 * AppOfRepositoryList fills these repository fields.
 */
package droid.app.hp.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用仓库中的应用：是否已添加、下载次数和截图
 */
public class AppOfRepository extends BaseApp {

	private static final long serialVersionUID = 1L;

	private boolean added;
	/**
	 * Download count, read from the list's D key; 0 when absent.
	 */
	private int downCount;
	/**
	 * Starts empty, never null; AppOfRepositoryList adds screenshot paths to the list getImgList
	 * returns.
	 */
	private List<String> imgList = new ArrayList<String>();

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	public List<String> getImgList() {
		return imgList;
	}

	/**
	 * Copies every BaseApp field into a new AppOfRepository (not added, no pictures).
	 */
	public static AppOfRepository parseAppOfRepository(BaseApp baseApp) {
		// Only the fields set below are copied; added stays false, downCount 0 and imgList empty.
		AppOfRepository app = new AppOfRepository();
		app.setId(baseApp.getId());
		app.setAppId(baseApp.getAppId());
		app.setAppName(baseApp.getAppName());
		app.setAppNameEn(baseApp.getAppNameEn());
		app.setAppIco(baseApp.getAppIco());
		app.setAppInfo(baseApp.getAppInfo());
		app.setAppType(baseApp.getAppType());
		app.setStartInfo(baseApp.getStartInfo());
		app.setDownloadUrl(baseApp.getDownloadUrl());
		app.setAppCompany(baseApp.getAppCompany());
		app.setAppLevel(baseApp.getAppLevel());
		app.setAuth(baseApp.getAuth());
		app.setPublicState(baseApp.getPublicState());
		app.setCategory(baseApp.getCategory());
		app.setVersion(baseApp.getVersion());
		app.setVersionCode(baseApp.getVersionCode());
		app.setUserVersionCode(baseApp.getUserVersionCode());
		app.setForceUpdate(baseApp.getForceUpdate());
		app.setForceUpdateVersion(baseApp.getForceUpdateVersion());
		app.setLatest(baseApp.isLatest());
		app.setDate(baseApp.getDate());
		app.setArea(baseApp.getArea());
		app.setUser(baseApp.getUser());
		return app;
	}
}
