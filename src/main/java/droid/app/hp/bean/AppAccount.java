/*
 * Extends an account with what an application account offers: web services keyed by purpose,
 * capacities, custom menus grouped by capacity, and search and attention conditions. parse builds
 * these full accounts from a JSON array, filling each nested collection only when its key is
 * present and skipping incomplete services and menus. parseSimpleUser reads just the basic profile
 * fields. Collections that were not in the JSON stay null.
 */
package droid.app.hp.bean;

import droid.app.hp.ui.contacts.Enum_AppAccount_BusinessType;
import droid.app.hp.ui.contacts.Enum_ServiceType;
import droid.app.hp.ui.contacts.Enum_UserType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用账户
 * 
 */
public class AppAccount extends Account {
	/**
	 * Filled by parse from the customSearchMenus array.
	 */
	private List<CustomCondition> customConditions;
	/**
	 * Filled by parse from the customAttentionMenus array.
	 */
	private List<CustomCondition> customAttentionConditions;
	/**
	 * Keyed by each service's SERVICEFOR value.
	 */
	private Map<String, AccountService> servicesMap;
	/**
	 * Not set by either parser, so it stays 0 after parsing.
	 */
	private int countMsg;
	private Enum_AppAccount_BusinessType businessType;// 业务类型
	private List<Capacity> capacityList;
	/**
	 * Maps a capacity name to the menus kept for it.
	 */
	private Map<String, List<CustomMenu>> mapCustomMenus;
	private int grade;
	/**
	 * Starts false and is not touched by either parser.
	 */
	private boolean addedToHome = false;

	public boolean isAddedToHome() {
		return addedToHome;
	}

	public void setAddedToHome(boolean addedToHome) {
		this.addedToHome = addedToHome;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public Map<String, List<CustomMenu>> getMapCustomMenus() {
		return mapCustomMenus;
	}

	public void setMapCustomMenus(Map<String, List<CustomMenu>> mapCustomMenus) {
		this.mapCustomMenus = mapCustomMenus;
	}

	public List<Capacity> getCapacityList() {
		return capacityList;
	}

	public void setCapacityList(List<Capacity> capacityList) {
		this.capacityList = capacityList;
	}

	public Enum_AppAccount_BusinessType getBusinessType() {
		return businessType;
	}

	public void setBusinessType(Enum_AppAccount_BusinessType businessType) {
		this.businessType = businessType;
	}

	public List<CustomCondition> getCustomConditions() {
		return customConditions;
	}

	public void setCustomConditions(List<CustomCondition> customConditions) {
		this.customConditions = customConditions;
	}

	public List<CustomCondition> getCustomAttentionConditions() {
		return customAttentionConditions;
	}

	public void setCustomAttentionConditions(List<CustomCondition> customAttentionConditions) {
		this.customAttentionConditions = customAttentionConditions;
	}

	public int getCountMsg() {
		return countMsg;
	}

	public void setCountMsg(int countMsg) {
		this.countMsg = countMsg;
	}

	public Map<String, AccountService> getServicesMap() {
		return servicesMap;
	}

	public void setServicesMap(Map<String, AccountService> servicesMap) {
		this.servicesMap = servicesMap;
	}

	/**
	 * 解析应用账户列表
	 * 
	 * @param jsonStr
	 *            json格式的字符串
	 * @throws JSONException
	 */
	public static List<AppAccount> parse(String jsonStr) throws JSONException {

		// Malformed text throws JSONException; an empty array yields an empty list.
		JSONArray array = new JSONArray(jsonStr);
		List<AppAccount> userList = new ArrayList<AppAccount>();
		AppAccount user;
		JSONObject json;
		for (int i = 0; i < array.length(); i++) {
			json = array.getJSONObject(i);
			user = new AppAccount();

			// An absent or null friend key gives false.
			user.setMyFriend(json.isNull("friend") ? false : json.getBoolean("friend"));
			if (!json.isNull("ID")) {
				user.setId(json.getInt("ID"));
			}

			// ACCOUNT, NAME, ICON and INFORMATION are required; a missing key throws JSONException
			// and aborts the whole list.
			user.setAccount(json.getString("ACCOUNT"));
			user.setName(json.getString("NAME"));
			user.setIconUrl(json.getString("ICON"));
			user.setInfo(json.getString("INFORMATION"));
			user.setArea(json.isNull("AREA") ? "" : json.getString("AREA"));
			// A missing or null GRADE gives 0.
			user.setGrade(json.isNull("GRADE") ? 0 : json.getInt("GRADE"));
			// BUSINESS_TYPE is required and must name an Enum_AppAccount_BusinessType constant, or
			// valueOf throws IllegalArgumentException.
			user.setBusinessType(Enum_AppAccount_BusinessType.valueOf(json.getString("BUSINESS_TYPE")));
			// The user type is always applicationUser here, whatever TYPE the JSON holds.
			user.setUserType(Enum_UserType.applicationUser);
			// Without a services key, servicesMap stays null rather than empty.
			if(!json.isNull("services")){
				JSONArray serviceArray = json.getJSONArray("services");
				JSONObject jsonAS;
				Map<String, AccountService> serviceMap = new HashMap<String, AccountService>();
				for(int serviceIndex = 0; serviceIndex < serviceArray.length(); serviceIndex++){
					AccountService as = new AccountService();
					jsonAS = serviceArray.getJSONObject(serviceIndex);
					// Entries lacking SERVICEFOR or SERVICETYPE are skipped, and URL is then
					// required.
					if(jsonAS.isNull("SERVICEFOR") || jsonAS.isNull("SERVICETYPE") ){
						continue;
					}
					as.setUrl(jsonAS.getString("URL"));
					as.setServiceType(Enum_ServiceType.valueOf(jsonAS.getString("SERVICETYPE")));
					if(Enum_ServiceType.webservice.equals(as.getServiceType())){
						// For webservice entries, the namespace and service name are read from the
						// enclosing account object, not from the service entry; if either is null
						// there, the service is left out of the map.
						if(json.isNull("NAMESPACE")){
							continue;
						}
						as.setNameSpace(json.getString("NAMESPACE"));
						if(json.isNull("SERVICENAME")){
							continue;
						}
						as.setServiceName(json.getString("SERVICENAME"));
					}
					// When two entries share a SERVICEFOR value, the later one replaces the
					// earlier.
					serviceMap.put(jsonAS.getString("SERVICEFOR"), as);
				}
				user.setServicesMap(serviceMap);
			}
			if(!json.isNull("capacitys")){
				JSONArray capacityArray = json.getJSONArray("capacitys");
				JSONObject jsonCapacity;
				Capacity capacity;
				List<Capacity> capacityList = new ArrayList<Capacity>();
				for(int capacityIndex = 0; capacityIndex < capacityArray.length(); capacityIndex++){
					jsonCapacity = capacityArray.getJSONObject(capacityIndex);
					capacity = new Capacity();
					// A null ICO becomes an empty string; NAME and CAPACITY are required.
					capacity.setIco_url(jsonCapacity.isNull("ICO") ? "" : jsonCapacity.getString("ICO"));
					capacity.setName(jsonCapacity.getString("NAME"));
					capacity.setCapacity(jsonCapacity.getString("CAPACITY"));
					capacityList.add(capacity);
				}
				user.setCapacityList(capacityList);
			}
			if(!json.isNull("customMenus")){
				JSONArray menuArray = json.getJSONArray("customMenus");
				JSONObject jsonCapaCM;
				Map<String, List<CustomMenu>> capacityMenuMap = new HashMap<String, List<CustomMenu>>();
				for(int menuIndex = 0; menuIndex < menuArray.length(); menuIndex++){
					// A fresh list per capacity entry, so menus never leak between capacities.
					List<CustomMenu> customMenuList = new ArrayList<CustomMenu>();
					jsonCapaCM = menuArray.getJSONObject(menuIndex);
					// When two entries share a capacity name, the later list replaces the earlier
					// in the map.
					String capacity = jsonCapaCM.getString("capacity");
					JSONArray capacityMenus = jsonCapaCM.getJSONArray("Menus");
					CustomMenu cm;
					JSONObject jsonCapaMenus;
					for(int capMenuIndex = 0; capMenuIndex < capacityMenus.length(); capMenuIndex++){
						cm = new CustomMenu();
						jsonCapaMenus = capacityMenus.getJSONObject(capMenuIndex);
						cm.setName(jsonCapaMenus.getString("MENUNAME"));
						if(!jsonCapaMenus.isNull("MENU_TYPE")){
							// valueOf throws IllegalArgumentException when MENU_TYPE is not an
							// Enum_ButtonType constant name.
							cm.setMenuType(Enum_ButtonType.valueOf(jsonCapaMenus.getString("MENU_TYPE")));
						}
						if(!jsonCapaMenus.isNull("MENU_KEY")){
							cm.setKey(jsonCapaMenus.getString("MENU_KEY"));
						}
						if(!jsonCapaMenus.isNull("URL")){
							cm.setUrl(jsonCapaMenus.getString("URL"));
						}
						// Reset to null for each menu, so the keep-or-skip test below sees only
						// this menu's submenus.
						List<CustomMenu.CustomSubMenu> subMenuList = null;
						if(!jsonCapaMenus.isNull("subMenus")){
							JSONArray subMenuArray = jsonCapaMenus.getJSONArray("subMenus");
							subMenuList = new ArrayList<CustomMenu.CustomSubMenu>();
							CustomMenu.CustomSubMenu csm;
							JSONObject jsonCsM;
							for(int subMenuIndex = 0; subMenuIndex < subMenuArray.length(); subMenuIndex++){
								csm = new CustomMenu.CustomSubMenu();
								jsonCsM = subMenuArray.getJSONObject(subMenuIndex);
								csm.setName(jsonCsM.getString("MENUNAME"));
								if(!jsonCsM.isNull("MENU_TYPE")){
									csm.setMenuType(Enum_ButtonType.valueOf(jsonCsM.getString("MENU_TYPE")));
								}
								if(!jsonCsM.isNull("MENU_KEY")){
									csm.setKey(jsonCsM.getString("MENU_KEY"));
								}
								if(!jsonCsM.isNull("URL")){
									csm.setUrl(jsonCsM.getString("URL"));
								}
								// A submenu with no key, or an empty one, is dropped even when it
								// has a name and URL.
								if(csm.getKey() == null || "".equals(csm.getKey())){
									continue;
								}
								subMenuList.add(csm);
							}
							cm.setSubMenus(subMenuList);
						}
						// A menu is kept if it has a non-empty key or at least one kept submenu.
						// For example, key "" with two keyless submenus leaves subMenuList empty,
						// so the menu is skipped.
						if(cm.getKey() == null || "".equals(cm.getKey())){
							if(subMenuList == null || subMenuList.size() == 0){
								continue;
							}
						}
						customMenuList.add(cm);
					}
					capacityMenuMap.put(capacity, customMenuList);
				}
				user.setMapCustomMenus(capacityMenuMap);
			}
			// Both condition blocks reuse these variables, and each block builds a new list before
			// assigning it.
			JSONArray conditionArray;
			CustomCondition cc;
			JSONObject jsonCC;
			List<CustomCondition> customConditionList;
			if(!json.isNull("customSearchMenus")){
				conditionArray = json.getJSONArray("customSearchMenus");
				customConditionList = new ArrayList<CustomCondition>();
				for(int conditionIndex = 0; conditionIndex < conditionArray.length(); conditionIndex++){
					cc = new CustomCondition();
					jsonCC = conditionArray.getJSONObject(conditionIndex);
					// CONDITION and VALUE are required in every condition entry.
					cc.setConditionName(jsonCC.getString("CONDITION"));
					cc.setConditionValue(jsonCC.getString("VALUE"));
					customConditionList.add(cc);
				}
				user.setCustomConditions(customConditionList);
			}
			if(!json.isNull("customAttentionMenus")){
				conditionArray = json.getJSONArray("customAttentionMenus");
				customConditionList = new ArrayList<CustomCondition>();
				for(int conditionIndex = 0; conditionIndex < conditionArray.length(); conditionIndex++){
					cc = new CustomCondition();
					jsonCC = conditionArray.getJSONObject(conditionIndex);
					cc.setConditionName(jsonCC.getString("CONDITION"));
					cc.setConditionValue(jsonCC.getString("VALUE"));
					customConditionList.add(cc);
				}
				user.setCustomAttentionConditions(customConditionList);
			}
			userList.add(user);
		}
		return userList;
	}

	/**
	 * 解析简单账户列表
	 * 
	 * @param jsonStr
	 *            json格式的字符串
	 * @throws JSONException
	 */
	public static List<AppAccount> parseSimpleUser(String jsonStr) throws JSONException {

		// Unlike parse, ID is required here (getInt throws when it is absent), and the user type
		// comes from TYPE.
		JSONArray array = new JSONArray(jsonStr);
		List<AppAccount> userList = new ArrayList<AppAccount>();
		AppAccount user;
		JSONObject json;
		for (int i = 0; i < array.length(); i++) {
			json = array.getJSONObject(i);
			user = new AppAccount();
			if (!json.isNull("friend")) {
				user.setMyFriend(json.getBoolean("friend"));
			}
			user.setId(json.getInt("ID"));
			user.setName(json.getString("NAME"));
			user.setAccount(json.getString("ACCOUNT"));
			user.setInfo(json.getString("INFORMATION"));
			user.setIconUrl(json.getString("ICON"));
			// Writes each icon URL to standard output.
			System.out.println("iconUrl:" + user.getIconUrl());
			user.setUserType(Enum_UserType.valueOf(json.getString("TYPE")));
			userList.add(user);
		}
		return userList;
	}
}
