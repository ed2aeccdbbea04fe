/*
 * Holds a person's or organisation's profile, plus view state such as the friend flag, distance
 * and unread count, and builds lists of these from a JSON array. parseAccount reads required and
 * optional keys from each array element and returns the accounts in array order.
 */
package droid.app.hp.bean;

import droid.app.hp.ui.contacts.Enum_UserType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人、组织的bean类
 * 
 */
public class Account extends Entity {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name; // 账户昵称
	private String account; // 账户账号
	private String info; // 账户信息
	private String area; // 账户所在区域
	private String iconUrl;// 头像地址
	private Enum_UserType userType;// 账户类型

	private boolean myFriend;// 是否为我的好友
	private double distance; // 距离
	/**
	 * Defaults to true, and parseAccount also sets it to true on every parsed account.
	 */
	private boolean whole = true;
	private int unread_msg_count;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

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

	public Enum_UserType getUserType() {
		return userType;
	}

	public void setUserType(Enum_UserType userType) {
		this.userType = userType;
	}

	public boolean isMyFriend() {
		return myFriend;
	}

	public void setMyFriend(boolean myFriend) {
		this.myFriend = myFriend;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	public boolean isWhole() {
		return whole;
	}

	public void setWhole(boolean whole) {
		this.whole = whole;
	}

	public int getUnread_msg_count() {
		return unread_msg_count;
	}

	public void setUnread_msg_count(int unread_msg_count) {
		this.unread_msg_count = unread_msg_count;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	@Override
	public String toString() {
		// Leaves out type, area, distance, the friend flag and the unread count.
		return "id:" + id + " name:" + name + " account:" + this.account + " info:" + info + " url:" + iconUrl;
	}

	/**
	 * 解析账户列表
	 * 
	 * @param jsonStr
	 *            json格式的字符串
	 * @throws JSONException
	 */
	public static List<Account> parseAccount(String jsonStr) throws JSONException {

		// Malformed text throws JSONException; an empty array yields an empty list.
		JSONArray array = new JSONArray(jsonStr);
		List<Account> userList = new ArrayList<Account>();
		Account user;
		JSONObject json;
		for (int i = 0; i < array.length(); i++) {
			json = array.getJSONObject(i);
			user = new Account();
			if (!json.isNull("friend")) {
				user.setMyFriend(json.getBoolean("friend"));
			}
			// A missing or null ID leaves id at 0.
			if (!json.isNull("ID")) {
				user.setId(json.getInt("ID"));
			}

			// NAME, ACCOUNT, INFORMATION, ICON and TYPE are required: getString throws
			// JSONException when a key is absent, and that aborts the whole list.
			user.setName(json.getString("NAME"));
			user.setAccount(json.getString("ACCOUNT"));
			user.setInfo(json.getString("INFORMATION"));
			user.setIconUrl(json.getString("ICON"));
			// valueOf throws IllegalArgumentException when TYPE is not the exact name of an
			// Enum_UserType constant.
			user.setUserType(Enum_UserType.valueOf(json.getString("TYPE")));
			// A missing or null AREA becomes an empty string, so getArea is non-null on parsed
			// accounts.
			user.setArea(json.isNull("AREA") ? "" : json.getString("AREA"));
			// This line decides the final friend flag: an absent or null key gives false.
			user.setMyFriend(json.isNull("friend") ? false : json.getBoolean("friend"));
			// Without DISTANCE the distance stays 0.0.
			if (!json.isNull("DISTANCE")) {
				user.setDistance(json.getDouble("DISTANCE"));
			}
			user.setWhole(true);
			userList.add(user);
		}
		return userList;
	}
}
