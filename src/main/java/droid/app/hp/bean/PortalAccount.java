/*
 * Bundles an Account with its lists of CustomMenu and CustomCondition entries. The setters keep
 * the list references they are given, and nothing here parses or checks them.
 */
package droid.app.hp.bean;

import java.util.List;

public class PortalAccount extends Entity {
	private static final long serialVersionUID = 1L;
	private Account account;
	private List<CustomMenu> customMenus;
	private List<CustomCondition> customConditons;
	public Account getAccount() {
		return account;
	}
	public void setAccount(Account account) {
		this.account = account;
	}
	public List<CustomMenu> getCustomMenus() {
		return customMenus;
	}
	public void setCustomMenus(List<CustomMenu> customMenus) {
		this.customMenus = customMenus;
	}
	public List<CustomCondition> getCustomConditons() {
		return customConditons;
	}
	public void setCustomConditons(List<CustomCondition> customConditons) {
		this.customConditons = customConditons;
	}

}
