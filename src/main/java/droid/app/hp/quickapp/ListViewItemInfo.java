package droid.app.hp.quickapp;

/**
 * A row of the point list: the point's name and its description.
 */
public class ListViewItemInfo {
	private String name;
	private String otherInfo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}
}
