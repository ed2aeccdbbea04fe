package droid.app.hp.repository;

import java.io.Serializable;

/**
 * 应用的业务分类；默认分类的英文名为空，即全部业务
 */
public class Category implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final Category DEFAULT = new Category("");

	private String name_en;

	public Category(String name_en) {
		this.name_en = name_en;
	}

	public static Category getDefaultInstance() {
		return DEFAULT;
	}

	public String getName_en() {
		return name_en;
	}
}
