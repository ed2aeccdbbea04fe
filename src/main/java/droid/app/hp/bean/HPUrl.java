/*
 * Named service address, filled only by parser from a JSON array such as [{"NAME":..,"URL":..}].
 */
package droid.app.hp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务网址：名称和地址；列表为[{"NAME","URL"}]
 */
public class HPUrl {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public static List<HPUrl> parser(String json) throws JSONException {
		List<HPUrl> list = new ArrayList<HPUrl>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			HPUrl url = new HPUrl();
			// getString throws JSONException on a missing key, so one bad element fails the whole
			// parse.
			url.name = o.getString("NAME");
			url.url = o.getString("URL");
			list.add(url);
		}
		return list;
	}
}
