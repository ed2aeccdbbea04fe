/*
 * Record of one message from an application: its own id, the app's id, version, BaseApp.APP_TYPE
 * and display name, plus the text and a Date. appId, appVersion and appType can be set but have no
 * getters here, so readers only see msgId, appName, content and time.
 */
package droid.app.hp.bean;

import droid.app.hp.repository.BaseApp;

import java.io.Serializable;
import java.util.Date;

/**
 * 应用消息
 */
public class AppMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String msgId;
	private String appId;
	private String appVersion;
	private BaseApp.APP_TYPE appType;
	private String appName;
	private String content;
	private Date time;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppType(BaseApp.APP_TYPE appType) {
		this.appType = appType;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
