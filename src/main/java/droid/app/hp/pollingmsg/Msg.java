/*
 * Parses a polling result into a list of M entries, one per element of the required "list" array.
 */
package droid.app.hp.pollingmsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮询结果：各应用的新消息数 {"list":[{"APP_ID":1,"NAME":"工单","COUNT":2}]}
 */
public class Msg {
	private List<M> list = new ArrayList<M>();

	public List<M> getList() {
		return list;
	}

	public static Msg parse(String jsonStr) throws JSONException {
		Msg msg = new Msg();
		JSONArray array = new JSONObject(jsonStr).getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			// getInt and getString are strict: a missing APP_ID, NAME or COUNT, or a non-numeric
			// id or count, throws JSONException.
			msg.list.add(new M(json.getInt("APP_ID"), json.getString("NAME"), json.getInt("COUNT")));
		}
		return msg;
	}
}
