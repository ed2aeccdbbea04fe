/*
 * Location message content that wraps one Location, which stays null until set.
 */
package droid.app.hp.bean;

/**
 * 位置消息内容
 */
public class LocationMsg extends IMsgConent {
	private static final long serialVersionUID = 1L;
	private Location loc;

	public Location getLoc() {
		return loc;
	}

	public void setLoc(Location loc) {
		this.loc = loc;
	}
}
