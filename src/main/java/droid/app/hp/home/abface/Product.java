/*
 * Holds one product of the A/B face lists, built from a JSON array of objects with ID, NAME,
 * ICON_PATH, IMAGE_PATH and DESCFILE_PATH. parseList(String) wraps the text in a JSONArray and
 * hands it to parseList(JSONArray), which sets each field directly.
 */
package droid.app.hp.home.abface;

import droid.app.hp.bean.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A/B面的产品：[{"ID","NAME","ICON_PATH","IMAGE_PATH","DESCFILE_PATH"}]，路径可相对于服务地址
 */
public class Product extends Entity {

	private static final long serialVersionUID = 1L;

	private String name;
	private String iconPath;
	private String imagePath;
	private String descfilePath;

	public String getName() {
		return name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getDescfilePath() {
		return descfilePath;
	}

	public static List<Product> parseList(String json) throws JSONException {
		return parseList(new JSONArray(json));
	}

	/**
	 * Each array element must be an object, else getJSONObject throws; a missing key leaves the id
	 * as 0 and a path or name as an empty string.
	 */
	static List<Product> parseList(JSONArray array) throws JSONException {
		List<Product> list = new ArrayList<Product>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			Product p = new Product();
			p.setId(jo.optInt("ID"));
			p.name = jo.optString("NAME");
			p.iconPath = jo.optString("ICON_PATH");
			p.imagePath = jo.optString("IMAGE_PATH");
			p.descfilePath = jo.optString("DESCFILE_PATH");
			list.add(p);
		}
		return list;
	}
}
