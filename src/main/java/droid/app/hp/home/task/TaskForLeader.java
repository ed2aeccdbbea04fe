/*
 * Turns a JSON response string into a list of task entries, each holding a title, content, icon,
 * action and app id, using the org.json parser; each entry is a plain bean filled field by field
 * through its setters.
 */
package droid.app.hp.home.task;

import droid.app.hp.bean.Entity;
import droid.app.hp.common.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskForLeader extends Entity {
	private String title;
	private String content;
	private String icon;
	private String action;
	private String appid;
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}




	/**
	 * Returns an empty list for an empty input or a missing or null RESULT key; a RESULT of false
	 * raises an Exception carrying MSG, or a fixed message when MSG is absent.
	 */
	public static List<TaskForLeader> parse(String result) throws Exception {

		List<TaskForLeader> list = new LinkedList<TaskForLeader>();
		
		if (!StringUtils.isEmpty(result)) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(result);
				if(jsonObj.isNull("RESULT")){
					return list;
				}
				
				boolean b = jsonObj.getBoolean("RESULT");
				
				if(!b){
					if(!jsonObj.isNull("MSG")){
						throw new Exception(jsonObj.getString("MSG"));
					}else{
						throw new Exception("数据端错误!");
					}
				}
				
				if (!jsonObj.isNull("LIST")) {
					JSONArray array = jsonObj.getJSONArray("LIST");

					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonAppUse = array.getJSONObject(i);
						TaskForLeader taskForLeader = new TaskForLeader();
						// Each key is checked with isNull first, so absent or JSON-null fields
						// stay null instead of throwing.
						if (!jsonAppUse.isNull("TITLE")) {
							taskForLeader.setTitle(jsonAppUse.getString("TITLE"));
						}
						if (!jsonAppUse.isNull("CONTENT")) {
							taskForLeader.setContent(jsonAppUse.getString("CONTENT"));
						}
						if (!jsonAppUse.isNull("ICON")) {
							taskForLeader.setIcon(jsonAppUse.getString("ICON"));
						}
						if (!jsonAppUse.isNull("ACTION")) {
							taskForLeader.setAction(jsonAppUse.getString("ACTION"));
						}
						if (!jsonAppUse.isNull("APPID")) {
							taskForLeader.setAppid(jsonAppUse.getString("APPID"));
						}

						list.add(taskForLeader);
					}
				}
			} catch (JSONException e) {
				// Malformed JSON, or a RESULT or LIST of the wrong type, is reported as a generic
				// Exception with a fixed message, so callers only ever see Exception.
				e.printStackTrace();
				throw new Exception("数据格式错误!");
			}
		}
		return list;
	}
}
