/*
 * Parses one page of products from a JSON object: pageIndex and pageCount default to 1 when
 * absent, and the "list" array goes to Product.parseList.
 */
package droid.app.hp.home.abface;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一页产品：{"pageIndex","pageCount","list":[产品]}
 */
public class ProductList {

	private int pageindex;
	private int pageCount;
	private List<Product> productList;

	public int getPageindex() {
		return pageindex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public static ProductList parse(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		ProductList page = new ProductList();
		page.pageindex = jo.optInt("pageIndex", 1);
		page.pageCount = jo.optInt("pageCount", 1);
		// getJSONArray throws JSONException when "list" is missing, so such a page fails to parse.
		page.productList = Product.parseList(jo.getJSONArray("list"));
		return page;
	}
}
