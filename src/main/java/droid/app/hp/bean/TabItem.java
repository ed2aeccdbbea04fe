package droid.app.hp.bean;

/**
 * A tab of a tab container: its name and icon.
 */
public class TabItem extends Entity {
	private String name;
	private int icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
