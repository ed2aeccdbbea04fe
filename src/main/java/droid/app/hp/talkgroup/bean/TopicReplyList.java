/*
 * Parses one page of topic replies. The outer object gives pageCount and pageIndex, and
 * parseToList turns its list member into TopicReply beans. Element rules match TopicReply.parser:
 * ID, CONTENT and AUTHOR are required, and PUB_TIME is optional and formatted from epoch
 * milliseconds.
 */
package droid.app.hp.talkgroup.bean;

import droid.app.hp.bean.Entity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicReplyList extends Entity {
	
	private int pageCount;
	
	private int pageindex;
	
	private List<TopicReply> replyList;

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public List<TopicReply> getReplyList() {
		return replyList;
	}

	public void setReplyList(List<TopicReply> replyList) {
		this.replyList = replyList;
	}
	
	/**
	 * Paging keys are read before the list, so a missing pageCount fails before any reply is
	 * parsed.
	 */
	public static TopicReplyList parse(String jsonStr) throws JSONException{
		TopicReplyList goodsList = new TopicReplyList();
		JSONObject object = new JSONObject(jsonStr);
		goodsList.setPageCount(object.getInt("pageCount"));
		goodsList.setPageindex(object.getInt("pageIndex"));
		goodsList.setReplyList(parseToList(object.getString("list")));
		return goodsList;
	}
	
	/**
	 * An empty array gives an empty list, never null.
	 */
	private static List<TopicReply> parseToList(String jsonStr) throws JSONException {
		JSONArray ja = new JSONArray(jsonStr);
		List<TopicReply> list = new ArrayList<TopicReply>();
		for(int i = 0; i < ja.length();i++){
			JSONObject jo = ja.getJSONObject(i);
			TopicReply tp = new TopicReply();
			tp.setId(jo.getInt("ID"));
			tp.setReplyContent(jo.getString("CONTENT"));
			tp.setReplyAuth(jo.getString("AUTHOR"));
			if(!jo.isNull("PUB_TIME")){
				SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				tp.setReplyTime(sFormat.format(new Date(jo.getLong("PUB_TIME"))));
			}
			list.add(tp);
		}
		return list;
	}

}
