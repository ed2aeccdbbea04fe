/*
 * A product category entity holding only a category id string, exposed read-only.
 */
package droid.app.hp.home.abface;

import droid.app.hp.bean.Entity;

/**
 * 产品分类
 */
public class ProductCatg extends Entity {

	private static final long serialVersionUID = 1L;

	private String catgId;

	public String getCatgId() {
		return catgId;
	}
}
