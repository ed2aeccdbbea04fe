/*
 * Parses the quick-app menu JSON into a QuickApp holding a list of QuickMenu objects. Each entry
 * of the "quickMenuList" array becomes one QuickMenu. Only its keys that are present and non-null
 * set fields. Its "ATTRI" name/value pairs go into a map, and each "pouMenuList" entry becomes a
 * PouMenu with its own attribute map. If StringUtils.isEmpty reports the input as empty, or
 * "quickMenuList" is missing, the menu list is left unset.
 */
package droid.app.hp.quickapp;

import droid.app.hp.bean.Entity;
import droid.app.hp.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickApp extends Entity{
	private List<QuickMenu> quickMenuList;

	public List<QuickMenu> getQuickMenuList() {
		return quickMenuList;
	}

	public void setQuickMenuList(List<QuickMenu> quickMenuList) {
		this.quickMenuList = quickMenuList;
	}
	/**
	 * Malformed JSON, or a value of the wrong type such as a non-numeric "ID", raises
	 * JSONException out of the whole parse.
	 */
	public static QuickApp parse(String jsonStr) throws JSONException{
		QuickApp quickApp = new QuickApp();
		if(!StringUtils.isEmpty(jsonStr)){
			JSONObject data = new JSONObject(jsonStr);
			if(!data.isNull("quickMenuList")){
				JSONArray quickMenuList = data.getJSONArray("quickMenuList");
				// The list is sized to the array length, and menus are added in array order.
				List<QuickMenu> menuList = new ArrayList<QuickMenu>(quickMenuList.length());
				for (int i=0;i<quickMenuList.length();i++) {
					QuickMenu quickMenu = new QuickMenu();
					JSONObject json = quickMenuList.getJSONObject(i);
					if(!json.isNull("ID")){
						quickMenu.setId(json.getInt("ID"));
					}
					if(!json.isNull("NAME")){
						quickMenu.setName(json.getString("NAME"));
					}
					if(!json.isNull("KEY")){
						quickMenu.setKey(json.getString("KEY"));
					}
					if(!json.isNull("MENU_GROUP")){
						quickMenu.setGroup(json.getInt("MENU_GROUP"));
					}
					if(!json.isNull("TEMPLATE")){
						quickMenu.setTemplate(json.getString("TEMPLATE"));
					}
					if(!json.isNull("ATTRI")){
						// "ATTRI" holds JSON array text inside a string and is parsed a second
						// time, unlike the pou "attributeMap", which is read as an array directly.
						String attriStr = json.getString("ATTRI");
						JSONArray attributes = new JSONArray(attriStr);
						HashMap<String, String> attributeMap = new HashMap<String, String>();
						// name and value live outside the loop, so an entry that lacks one of them
						// reuses the previous entry's: [{NAME:a,VALUE:1},{NAME:b}] gives {a=1,
						// b=1}.
						String name = "";
						String value = "";
						for (int j = 0; j < attributes.length(); j++) {
							JSONObject obj = attributes.getJSONObject(j);
							if(!obj.isNull("NAME")){
								name = obj.getString("NAME");
							}
							if(!obj.isNull("VALUE")){
								value = obj.getString("VALUE");
							}
							// A repeated NAME replaces the earlier value in the map.
							attributeMap.put(name, value);
						}
						quickMenu.setAttributeMap(attributeMap);
					}
					if(!json.isNull("pouMenuList")){
						JSONArray pouMenuList = json.getJSONArray("pouMenuList");
						List<PouMenu> pouList = new ArrayList<PouMenu>(pouMenuList.length());
						for (int h = 0; h < pouMenuList.length(); h++) {
							PouMenu pouMenu = new PouMenu();
							JSONObject poujson = pouMenuList.getJSONObject(h);
							if(!poujson.isNull("NAME")){
								pouMenu.setName(poujson.getString("NAME"));
							}
							if(!poujson.isNull("KEY")){
								pouMenu.setKey(poujson.getString("KEY"));
							}
							if(!poujson.isNull("TEMPLATE")){
								pouMenu.setTemplate(poujson.getString("TEMPLATE"));
							}
							if(!poujson.isNull("attributeMap")){
								JSONArray attributes = poujson.getJSONArray("attributeMap");
								HashMap<String, String> attributeMap = new HashMap<String, String>();
								// The same carry-over of a missing NAME or VALUE from the previous
								// entry applies to pou attributes.
								String name = "";
								String value = "";
								for (int k = 0; k < attributes.length(); k++) {
									JSONObject obj = attributes.getJSONObject(k);
									if(!obj.isNull("NAME")){
										name = obj.getString("NAME");
									}
									if(!obj.isNull("VALUE")){
										value = obj.getString("VALUE");
									}
									attributeMap.put(name, value);
								}
								pouMenu.setAttributeMap(attributeMap);
							}
							pouList.add(pouMenu);
						}
						quickMenu.setPouMenuList(pouList);
					}
					menuList.add(quickMenu);
				}
				quickApp.setQuickMenuList(menuList);
			}
		}
		return quickApp;
		
	}
	
}
