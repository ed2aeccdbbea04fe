package droid.app.hp.quickapp;

import droid.app.hp.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The records of a marker dialog's data source: {"data":[{"key":value,…},…]}; each record is a map
 * from key to value, read by the dialog's $key$ buttons.
 */
public class DataSourceModel {
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public List<Map<String, Object>> getList() {
		return list;
	}

	public static DataSourceModel parse(String str) throws JSONException {
		DataSourceModel model = new DataSourceModel();
		if (!StringUtils.isEmpty(str)) {
			JSONArray array = new JSONObject(str).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, obj.get(key));
				}
				model.list.add(map);
			}
		}
		return model;
	}
}
