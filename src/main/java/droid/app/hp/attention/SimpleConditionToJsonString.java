/*
 * Converts between lists of name/value conditions or string maps and flat JSON objects whose
 * values are all strings. The two writers build the text by concatenation, while the reader parses
 * with org.json and reads each key as a string.
 */
package droid.app.hp.attention;

import droid.app.hp.bean.CustomCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleConditionToJsonString {
	
	/**
	 * 将CustomCondition集合转换为 {"名称":"值",...} 格式的Json字符串
	 * 
	 * @return 集合为空时返回空字符串
	 */
	public static String conditionsToJson(List<CustomCondition> list) {
		StringBuilder sb = new StringBuilder();
		if (list == null || list.size() == 0) {
			return sb.toString();
		} else {
			sb.append("{");
			// Every entry except the last gets a trailing comma, so conditions a=1 and b=2 give
			// {"a":"1","b":"2"}; a single entry skips the loop.
			for (int i = 0; i < list.size() - 1; i++) {
				CustomCondition cc = list.get(i);
				sb.append("\"" + cc.getConditionName() + "\":\"" + cc.getConditionValue() + "\",");
			}
			CustomCondition cc = list.get(list.size() - 1);
			sb.append("\"" + cc.getConditionName() + "\":\"" + cc.getConditionValue() + "\"");
			sb.append("}");
			System.out.println("json--->" + sb.toString());
			return sb.toString();
		}
	}
	
	/**
	 * 将Json类型的字符串转化为List<CustomCondition>集合
	 */
	public static List<CustomCondition> jsonToCondition(String json) throws JSONException{
		System.out.println("SimpleCondition---------->" + json);
		List<CustomCondition> list = new ArrayList<CustomCondition>();
		// A null input gives an empty list; the list order follows the JSONObject's key iteration.
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();
			String name;
			while (iterator.hasNext()) {
				name = iterator.next();
				System.out.println("SimpleCondition---------->name" + name);
				CustomCondition cc = new CustomCondition();
				cc.setConditionName(name);
				cc.setConditionValue(jsonObject.getString(name));
				System.out.println("SimpleCondition---------->value" + jsonObject.getString(name));
				list.add(cc);
			}
		}
		return list;
	}

	/**
	 * 将Map转换为 {"键":"值",...} 格式的Json字符串
	 */
	public static String MapToJson(Map<String, String> map) {
		Iterator<String> iterator = map.keySet().iterator();
		String name;
		String value;
		int size = map.size(), i = 0;
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		while (iterator.hasNext()) {
			name = iterator.next();
			value = map.get(name);
			// A counter places commas after all but the last entry; an empty map yields "{}".
			if (i < size - 1) {
				sb.append("\"" + name + "\":\"" + value + "\",");
			} else {
				sb.append("\"" + name + "\":\"" + value + "\"");
			}
			i++;
		}
		sb.append("}");
		System.out.println("map--json--->" + sb.toString());
		return sb.toString();
	}
}
