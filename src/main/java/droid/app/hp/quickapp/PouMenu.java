/*
 * A serializable pop-up menu entry holding a name, key, template and string attribute map; it
 * offers only setters, so nothing here reads the values back.
 */
package droid.app.hp.quickapp;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A pop-up entry of a quick-app menu.
 */
public class PouMenu implements Serializable {
	private String name;
	private String key;
	private String template;
	private HashMap<String, String> attributeMap;

	public void setName(String name) {
		this.name = name;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setAttributeMap(HashMap<String, String> attributeMap) {
		this.attributeMap = attributeMap;
	}
}
