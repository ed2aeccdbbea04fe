/*
 * Holds a service account's profile and builds it from a server JSON object. parse fills the plain
 * fields and turns the "capacitys" array into Capacity objects. It groups "customMenus" entries by
 * their CAPACITY value into a map of top-level menus, and attaches each lower-level entry to the
 * top-level menu whose ID equals its PARENT. area is never set by parse.
 */
package droid.app.hp.apps;

import droid.app.hp.bean.Capacity;
import droid.app.hp.bean.CustomMenu;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.Enum_ButtonType;
import droid.app.hp.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceApp extends Entity {

	private String account;

	private String name;
	
	private String info;
	
	private String iconUrl;
	
	private String area; //组织代码
	
	/**
	 * Stays null unless the JSON had a non-null capacitys array.
	 */
	private List<Capacity> capacityList; //能力
	
	/**
	 * Stays null unless customMenus was present; each list keeps its top-level menus in input
	 * order.
	 */
	private Map<String, List<CustomMenu>> mapCustomMenus;  //自定义菜单   Map<CAPACITY, List<CustomMenu>>
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public List<Capacity> getCapacityList() {
		return capacityList;
	}

	public void setCapacityList(List<Capacity> capacityList) {
		this.capacityList = capacityList;
	}

    public Map<String, List<CustomMenu>> getMapCustomMenus() {
        return mapCustomMenus;
    }

    public void setMapCustomMenus(Map<String, List<CustomMenu>> mapCustomMenus) {
        this.mapCustomMenus = mapCustomMenus;
    }

    /**
     * Empty text yields a ServiceApp with every field null; malformed JSON throws JSONException.
     */
    public static ServiceApp parse(String jsonText) throws JSONException {

		ServiceApp user = new ServiceApp();
		if (StringUtils.isEmpty(jsonText)) {
			return user;
		}
		JSONObject json = new JSONObject(jsonText);
		if (!json.isNull("ACCOUNT")) {
			user.setAccount(json.getString("ACCOUNT"));
		}
		if (!json.isNull("NAME")) {
			user.setName(json.getString("NAME"));
		}
		if (!json.isNull("ICON")) {
			user.setIconUrl(json.getString("ICON"));
		}
		if (!json.isNull("INFORMATION")) {
			user.setInfo(json.getString("INFORMATION"));
		}
		if (!json.isNull("capacitys")) {
			JSONArray capacitysjson = json.getJSONArray("capacitys");
			Capacity capacity;
			List<Capacity> capacityList = new ArrayList<Capacity>();
			for (int i = 0; i < capacitysjson.length(); i++) {
				JSONObject subjson = capacitysjson.getJSONObject(i);
				capacity = new Capacity();
				// A missing icon becomes an empty string rather than null.
				capacity.setIco_url(subjson.isNull("ICON")?"":subjson.getString("ICON"));
				if (!subjson.isNull("NAME")) {
					capacity.setName(subjson.getString("NAME"));
				}
				if (!subjson.isNull("CAPACITY")) {
					capacity.setCapacity(subjson.getString("CAPACITY"));
				}
				
				capacityList.add(capacity);
			}
			user.setCapacityList(capacityList);
		}		
		
        if (!json.isNull("customMenus")) {
            JSONArray customMenusjson = json.getJSONArray("customMenus");
            CustomMenu customMenu;
            Map<String, List<CustomMenu>> capaCMMap = new HashMap<String, List<CustomMenu>>();
            for (int i = 0; i < customMenusjson.length(); i++) {
                JSONObject subjson = customMenusjson.getJSONObject(i);

                // Unlike the top-level fields, CAPACITY, MENULEVEL, ID, MENUNAME, MENU_KEY and URL
                // are required. A missing key throws JSONException and ends the whole parse.
                String capacity = subjson.getString("CAPACITY");
                // Creates the group's list the first time a capacity is seen, so the get calls
                // below never return null.
                if (!capaCMMap.containsKey(capacity)) {
                    List<CustomMenu> cMList = new ArrayList<CustomMenu>();
                    capaCMMap.put(capacity, cMList);
                }
                
                int level = subjson.getInt("MENULEVEL");
                int id = subjson.getInt("ID");
                String name = subjson.getString("MENUNAME");
                String key = subjson.getString("MENU_KEY");
                String url = subjson.getString("URL");
                String menuTypeS = "";
                if(!subjson.isNull("MENU_TYPE")){
                    menuTypeS = subjson.getString("MENU_TYPE");
                }
                // Any level other than 1 is treated as a submenu.
                if(level == 1){   //一级菜单
                    customMenu = new CustomMenu();
                    customMenu.setId(id);
                    customMenu.setName(name);
                    if(!StringUtils.isEmpty(menuTypeS)){
                        // valueOf needs the exact constant name, and any other MENU_TYPE throws
                        // IllegalArgumentException.
                        customMenu.setMenuType(Enum_ButtonType.valueOf(menuTypeS));
                    }
                    customMenu.setKey(key);
                    customMenu.setUrl(url);
                    
                    List<CustomMenu> cms = capaCMMap.get(capacity);
                    cms.add(customMenu);
                    
                }else{  //子菜单
                    int parent = subjson.getInt("PARENT");
                    
                    List<CustomMenu> cm = capaCMMap.get(capacity);
                    CustomMenu.CustomSubMenu cmNew = new CustomMenu.CustomSubMenu();
                    cmNew.setId(id);
                    cmNew.setName(name);
                    if(!StringUtils.isEmpty(menuTypeS)){
                        cmNew.setMenuType(Enum_ButtonType.valueOf(menuTypeS));
                    }
                    cmNew.setKey(key);
                    cmNew.setUrl(url);
                    
                    // Matches only parents already added under the same capacity, so a submenu
                    // listed before its parent is dropped. Example: [ID 5 level 1, ID 9 level 2
                    // PARENT 5] attaches 9 under 5, but in reverse order 9 finds no parent. If
                    // several top-level menus share the parent ID, the submenu is added to each of
                    // them.
                    for(CustomMenu c:cm){   //查找相应的父菜单，添加子菜单
                        if(c.getId()==parent){   
                            List<CustomMenu.CustomSubMenu> csm = c.getSubMenus();
                            // The first submenu creates the list, and setSubMenus below stores it
                            // on the parent.
                            if(csm == null){
                                csm = new ArrayList<CustomMenu.CustomSubMenu>();
                            }
                            csm.add(cmNew);
                            c.setSubMenus(csm);
                        }
                    }
                }    
            }
            user.setMapCustomMenus(capaCMMap);
        }    
		
		return user;
	}
}
