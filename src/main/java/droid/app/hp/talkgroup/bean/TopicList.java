/*
 * Parses one page of topics. parse reads pageCount and pageIndex from the outer object and passes
 * the list member to parseToList, which builds Topic beans. Here PUB_TIME is epoch milliseconds
 * that get formatted, and the recommendation count comes from RECOM. So the same Topic fields are
 * filled differently than by Topic.parser.
 */
package droid.app.hp.talkgroup.bean;

import android.util.Log;

import droid.app.hp.bean.Entity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicList extends Entity {
	
	private int pageCount;
	
	private int pageindex;
	
	private List<Topic> topicList;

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

	public List<Topic> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<Topic> topicList) {
		this.topicList = topicList;
	}
	
	/**
	 * A missing or mistyped paging key throws JSONException before any topic is read.
	 */
	public static TopicList parse(String jsonStr) throws JSONException{
		TopicList goodsList = new TopicList();
		JSONObject object = new JSONObject(jsonStr);
		goodsList.setPageCount(object.getInt("pageCount"));
		goodsList.setPageindex(object.getInt("pageIndex"));
		goodsList.setTopicList(parseToList(object.getString("list")));
		return goodsList;
	}
	
	private static List<Topic> parseToList(String jsonStr) throws JSONException{
		JSONArray ja = new JSONArray(jsonStr);
		List<Topic> list = new ArrayList<Topic>();
		for(int i=0;i<ja.length();i++){
			Topic tp = new Topic();
			JSONObject jo = ja.getJSONObject(i);
			tp.setId(jo.getInt("ID"));
			tp.setName(jo.getString("TOPIC_NAME"));
			tp.setTopicContent(jo.getString("TOPIC_CONTENT"));
			tp.setCreater(jo.getString("AUTHOR"));
			// When PUB_TIME is absent or null, the topic's time stays null.
			if(!jo.isNull("PUB_TIME")){
				SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The output uses the device's default time zone, e.g. 1000 ms gives 1970-01-01
				// 00:00:01 on a UTC device.
				tp.setTime(sFormat.format(new Date(jo.getLong("PUB_TIME"))));
			}
			if(!jo.isNull("MEMBER_COUNT"))
				tp.setMemberNum(jo.getInt("MEMBER_COUNT"));
			if(!jo.isNull("RECOM"))
				tp.setRecommendNum(jo.getInt("RECOM"));
			// Logs the count for each element; it shows 0 when RECOM was absent.
			Log.d("------", "RECOM="+tp.getRecommendNum());
			list.add(tp);
		}
		return list;
	}
}
