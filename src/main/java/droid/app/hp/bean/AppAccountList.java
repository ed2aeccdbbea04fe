/*
 * Wraps a list of application accounts as an Entity; the list stays null until setUserList is
 * called.
 */
package droid.app.hp.bean;

import java.util.List;

/**
 * 账户bean类的列表.
 * 
 */
public class AppAccountList extends Entity {
	private List<AppAccount> userList;

	public List<AppAccount> getUserList() {
		return userList;
	}

	public void setUserList(List<AppAccount> userList) {
		this.userList = userList;
	}
}
