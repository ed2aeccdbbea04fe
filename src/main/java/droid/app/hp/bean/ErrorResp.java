/*
 * Carries an error message read from a JSON response body.
 */
package droid.app.hp.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResp extends Base {
	private String errorMsg;

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Throws JSONException if the text is not a JSON object. A missing or JSON-null errorMsg key
	 * leaves the message null instead of failing.
	 */
	public static ErrorResp parse(String jsonStr) throws JSONException {
		ErrorResp error = new ErrorResp();
		JSONObject json = new JSONObject(jsonStr);
		if (!json.isNull("errorMsg")) {
			error.setErrorMsg(json.getString("errorMsg"));
		}
		return error;
	}
}
