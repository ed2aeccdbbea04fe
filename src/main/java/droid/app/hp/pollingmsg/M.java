/*
 * Immutable record of one app's new-message count: id, display name and count, fixed at
 * construction.
 */
package droid.app.hp.pollingmsg;

/**
 * 一个应用的新消息数
 */
public class M {
	private int appId;
	private String name;
	private int count;

	public M(int appId, String name, int count) {
		this.appId = appId;
		this.name = name;
		this.count = count;
	}

	public int getAppId() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
