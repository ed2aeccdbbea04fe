package droid.app.hp.quickapp;

import droid.app.hp.bean.Entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One menu of a quick app: its TEMPLATE (form, list, map, webview) picks the page that shows it,
 * and its attributes name the page's data ("dataProvider", "actionType", "url").
 */
public class QuickMenu extends Entity {
	private String name;
	private String key;
	private int group;
	private String template;
	private HashMap<String, String> attributeMap = new HashMap<String, String>();
	private List<PouMenu> pouMenuList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public Map<String, String> getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(HashMap<String, String> attributeMap) {
		this.attributeMap = attributeMap;
	}

	public void setPouMenuList(List<PouMenu> pouMenuList) {
		this.pouMenuList = pouMenuList;
	}
}
