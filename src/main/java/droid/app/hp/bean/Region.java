package droid.app.hp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域：区域代码和名称；列表为[{"REGI","NAME"}]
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

	public static List<Region> parse(String json) throws JSONException {
		List<Region> list = new ArrayList<Region>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Region region = new Region();
			region.regi = o.getString("REGI");
			region.name = o.getString("NAME");
			list.add(region);
		}
		return list;
	}
}
