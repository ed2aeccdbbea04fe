/*
 * Holds one reply to a topic and parses a JSON array of replies into a list. ID, CONTENT and
 * AUTHOR must be present on each element, while PUB_TIME is optional epoch milliseconds.
 */
package droid.app.hp.talkgroup.bean;

import droid.app.hp.bean.Base;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicReply extends Base {
	
	private int id;
	
	private String replyContent;
	
	private String replyAuth;
	
	private String replyTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyAuth() {
		return replyAuth;
	}

	public void setReplyAuth(String replyAuth) {
		this.replyAuth = replyAuth;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
	
	/**
	 * Throws JSONException on the first bad element, so no partial list is returned; an empty
	 * array gives an empty list.
	 */
	public static List<TopicReply> parser(String jsonStr) throws JSONException{
		JSONArray ja = new JSONArray(jsonStr);
		List<TopicReply> list = new ArrayList<TopicReply>();
		for(int i=0;i<ja.length();i++){
			JSONObject jo = ja.getJSONObject(i);
			TopicReply tp = new TopicReply();
			tp.setId(jo.getInt("ID"));
			tp.setReplyContent(jo.getString("CONTENT"));
			tp.setReplyAuth(jo.getString("AUTHOR"));
			if(!jo.isNull("PUB_TIME")){
				// The time is formatted in the device's default time zone; a missing PUB_TIME
				// leaves replyTime null.
				SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				tp.setReplyTime(sFormat.format(new Date(jo.getLong("PUB_TIME"))));
			}
			list.add(tp);
		}
		return list;
	}

}
