/*
 * Holds one discussion topic and parses a plain JSON array of topics into a list. Unlike the paged
 * parser in TopicList, parser here keeps PUB_TIME exactly as the server's string. It also reads
 * the recommendation count from AMOUNT_RECOM rather than RECOM.
 */
package droid.app.hp.talkgroup.bean;

import droid.app.hp.bean.Base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topic extends Base {
	
	private int id;
	
	private String name;
	
	private String creater;
	
	private String topicContent;
	
	private String time;
	
	private int memberNum;//成员数
	
	private int recommendNum;//推荐数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(int memberNum) {
		this.memberNum = memberNum;
	}

	public int getRecommendNum() {
		return recommendNum;
	}

	public void setRecommendNum(int recommendNum) {
		this.recommendNum = recommendNum;
	}
	
	/**
	 * ID, TOPIC_NAME, TOPIC_CONTENT, AUTHOR and PUB_TIME are required on every element. One
	 * missing key throws JSONException and discards the whole list, while an empty array yields an
	 * empty list.
	 */
	public static List<Topic> parser(String jsonStr) throws JSONException{
		JSONArray ja = new JSONArray(jsonStr);
		List<Topic> list = new ArrayList<Topic>();
		for(int i=0;i<ja.length();i++){
			Topic tp = new Topic();
			JSONObject jo = ja.getJSONObject(i);
			tp.setId(jo.getInt("ID"));
			tp.setName(jo.getString("TOPIC_NAME"));
			tp.setTopicContent(jo.getString("TOPIC_CONTENT"));
			tp.setCreater(jo.getString("AUTHOR"));
			tp.setTime(jo.getString("PUB_TIME"));
			// The counts stay 0 when their key is absent or null.
			if(!jo.isNull("MEMBER_COUNT"))
				tp.setMemberNum(jo.getInt("MEMBER_COUNT"));
			if(!jo.isNull("AMOUNT_RECOM"))
				tp.setRecommendNum(jo.getInt("AMOUNT_RECOM"));
			list.add(tp);
		}
		return list;
	}

}
