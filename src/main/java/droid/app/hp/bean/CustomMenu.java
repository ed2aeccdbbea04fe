/*
 * A top-level custom menu entry and its sub-entries. Both levels carry a name, an Enum_ButtonType,
 * a key and a link. Only the top level holds a list of CustomSubMenu, so a menu is at most two
 * levels deep.
 */
package droid.app.hp.bean;

import java.util.List;

/**
 * 自定义菜单
 */
public class CustomMenu extends Entity {

	private static final long serialVersionUID = 1L;

	private String name;

	private Enum_ButtonType menuType;

	private String key;

	private String url;

	/**
	 * Stays null until set; the setter stores the caller's list itself, so later changes to that
	 * list show up here.
	 */
	private List<CustomSubMenu> subMenus;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Enum_ButtonType getMenuType() {
		return menuType;
	}

	public void setMenuType(Enum_ButtonType menuType) {
		this.menuType = menuType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<CustomSubMenu> getSubMenus() {
		return subMenus;
	}

	public void setSubMenus(List<CustomSubMenu> subMenus) {
		this.subMenus = subMenus;
	}

	/**
	 * 子菜单
	 */
	public static class CustomSubMenu extends Entity {

		private static final long serialVersionUID = 1L;

		private String name;

		/**
		 * Same meaning as menuType on the outer entry; CustomSubMenu is a static nested class, so
		 * it holds no reference to its parent menu.
		 */
		private Enum_ButtonType menuType;

		private String key;

		private String url;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Enum_ButtonType getMenuType() {
			return menuType;
		}

		public void setMenuType(Enum_ButtonType menuType) {
			this.menuType = menuType;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
