package droid.app.hp.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实体类基类
 * Holds a plain int id (no database annotation: tables declare their own id field) and the check
 * for the server's error reply.
 */
public abstract class Entity extends Base {

	private static final long serialVersionUID = 1L;

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * True only for a JSON object that carries a non-null "errorMsg" or has "error" set to true,
	 * e.g. {"errorMsg":"token无效"}. A JSON array, a bare value or non-JSON text gives false.
	 */
	public static boolean isErrorResp(String jsonStr) {
		if (jsonStr == null) {
			return false;
		}
		String str = jsonStr.trim();
		if (!str.startsWith("{")) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(str);
			if (!json.isNull("errorMsg")) {
				return true;
			}
			return json.optBoolean("error", false);
		} catch (JSONException e) {
			return false;
		}
	}
}
