/*
 * Serializable holder for one authorised application's id and its BaseApp.APP_TYPE, with plain
 * getters and setters.
 */
package droid.app.hp.ui.login;

import droid.app.hp.repository.BaseApp;

import java.io.Serializable;

/**
 * 登录时返回的已授权应用
 */
public class AuthApp implements Serializable {

	/**
	 * Keeps the serialized form's version fixed at 1.
	 */
	private static final long serialVersionUID = 1L;

	private String appId;

	private BaseApp.APP_TYPE appType;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public BaseApp.APP_TYPE getAppType() {
		return appType;
	}

	public void setAppType(BaseApp.APP_TYPE appType) {
		this.appType = appType;
	}
}
