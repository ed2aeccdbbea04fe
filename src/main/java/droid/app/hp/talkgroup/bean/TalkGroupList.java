/*
 * Turns one page of a talk-group response into a TalkGroupList holding the page count, the page
 * index and the groups. parse reads the outer object, then hands its "list" member as a string to
 * parseToList, which builds one TalkGroup per array element. A missing or mistyped required key
 * raises JSONException, and no partial result is returned.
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

public class TalkGroupList extends Entity {
	
	private int pageCount;
	
	private int pageindex;
	
	private List<TalkGroup> talkGroupList;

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

	public List<TalkGroup> getTalkGroupList() {
		return talkGroupList;
	}

	public void setTalkGroupList(List<TalkGroup> talkGroupList) {
		this.talkGroupList = talkGroupList;
	}
	
	/**
	 * Requires pageCount, pageIndex and list; the list member is read back as a string and parsed
	 * again as an array.
	 */
	public static TalkGroupList parse(String jsonStr) throws JSONException {
		TalkGroupList goodsList = new TalkGroupList();
		JSONObject object = new JSONObject(jsonStr);
		goodsList.setPageCount(object.getInt("pageCount"));
		goodsList.setPageindex(object.getInt("pageIndex"));
		goodsList.setTalkGroupList(parseToList(object.getString("list")));
		return goodsList;
	}
	
	private static List<TalkGroup> parseToList(String jsonStr) throws JSONException {
		JSONArray ja = new JSONArray(jsonStr);
		List<TalkGroup> list = new ArrayList<TalkGroup>();
		for(int i = 0; i < ja.length();i++){
			JSONObject jo = ja.getJSONObject(i);
			TalkGroup tg = new TalkGroup();
			tg.setName(jo.getString("NAME"));
			// Optional keys are skipped when absent or JSON null, leaving the TalkGroup's defaults
			// in place.
			if(!jo.isNull("ID"))
				tg.setTgId(jo.getString("ID"));
			if(!jo.isNull("TOPICNUM"))
				tg.setTopicNums(jo.getInt("TOPICNUM"));
			tg.setInfo(jo.getString("INFO"));
			if(!jo.isNull("MEMBERCOUNT"))
				tg.setMemberNum(jo.getInt("MEMBERCOUNT"));
			// TOPICCOUNT is read after TOPICNUM, so when both are present the TOPICCOUNT value is
			// the one kept.
			if(!jo.isNull("TOPICCOUNT"))
				tg.setTopicNums(jo.getInt("TOPICCOUNT"));
			// CREATE_TIME is taken as epoch milliseconds and formatted in the device's default
			// time zone, e.g. 0 becomes 1970-01-01 00:00:00 on a UTC device.
			if(!jo.isNull("CREATE_TIME")){
				SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				tg.setCreateTime(sFormat.format(new Date(jo.getLong("CREATE_TIME"))));
			}
			list.add(tg);
		}
		return list;
	}

}
