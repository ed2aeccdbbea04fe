/*
 * Region code and name, created only by parse.
 */
package droid.app.hp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域：编码与名称
 */
public class Region implements Serializable {
	private static final long serialVersionUID = 1L;

	private String regi;
	private String name;

	public String getRegi() {
		return regi;
	}

	public String getName() {
		return name;
	}

	/**
	 * 解析区域列表 {"list":[{"REGI":"0571","NAME":"杭州"}]}，没有list时为空列表
	 */
	public static List<Region> parse(String jsonStr) throws JSONException {
		List<Region> list = new ArrayList<Region>();
		// optJSONArray gives null when "list" is missing or is not an array, and the loop's null
		// check then returns the empty list. Text that is not a JSON object still throws
		// JSONException.
		JSONArray array = new JSONObject(jsonStr).optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			Region region = new Region();
			// A missing REGI or NAME throws JSONException, and the regions read so far are
			// discarded with it.
			region.regi = array.getJSONObject(i).getString("REGI");
			region.name = array.getJSONObject(i).getString("NAME");
			list.add(region);
		}
		return list;
	}
}
