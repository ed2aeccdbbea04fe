/*
 * A category with a display name and an English name. Equality and hashing use only the English
 * name, so two categories with the same English name but different display names count as equal.
 * The default instance is the "all" category.
 */
package droid.app.hp.repository;

import java.io.Serializable;

/**
 * 应用分类（业务类型）；默认分类为全部应用
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String name_en;

	public Category(String name, String name_en) {
		this.name = name;
		this.name_en = name_en;
	}

	public static Category getDefaultInstance() {
		return new Category("全部", "all");
	}

	public String getName() {
		return name;
	}

	public String getName_en() {
		return name_en;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Category && name_en.equals(((Category) obj).name_en);
	}

	@Override
	public int hashCode() {
		return name_en.hashCode();
	}
}
