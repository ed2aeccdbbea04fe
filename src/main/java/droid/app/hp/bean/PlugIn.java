package droid.app.hp.bean;

/**
 * A plug-in as a row of PlugInAdapter shows it: name, info text and icon address.
 */
public class PlugIn {
	private String name;
	private String info;
	private String iconPath;

	public PlugIn(String name, String info, String iconPath) {
		this.name = name;
		this.info = info;
		this.iconPath = iconPath;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	public String getIconPath() {
		return iconPath;
	}
}
