/*
 * Parses one page of public-account messages from JSON into PublicMsg items. When
 * StringUtils.isEmpty reports the input empty, parse returns an object whose counters are 0 and
 * whose list was never set. An empty list string inside valid JSON gives an empty list instead.
 */
package droid.app.hp.bean;

import droid.app.hp.common.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号消息
 */
public class PubMsgList extends Entity {

	private int pageCount;
	private int pageindex;
	private List<PublicMsg> msgList;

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

	public List<PublicMsg> getPublicMsgList() {
		return msgList;
	}

	public void setPublicMsgList(List<PublicMsg> msgList) {
		this.msgList = msgList;
	}

	public static PubMsgList parse(String jsonStr) throws JSONException {
		PubMsgList goodsList = new PubMsgList();
		if (!StringUtils.isEmpty(jsonStr)) {
			JSONObject object = new JSONObject(jsonStr);
			goodsList.setPageCount(object.getInt("pageCount"));
			// This key is spelled pageIndex with a capital I, while PortalShareList reads
			// pageindex.
			goodsList.setPageindex(object.getInt("pageIndex"));
			goodsList.setPublicMsgList(parseToList(object.getString("list")));
		}
		return goodsList;
	}

	/**
	 * 解析公众号消息
	 */
	private static List<PublicMsg> parseToList(String jsonStr)
			throws JSONException {
		List<PublicMsg> list;
		// Both branches create a new list, so parseToList itself never returns null.
		if (StringUtils.isEmpty(jsonStr)) {
			list = new ArrayList<PublicMsg>();
		} else {
			list = new ArrayList<PublicMsg>();
			JSONArray ja = new JSONArray(jsonStr);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				PublicMsg pm = new PublicMsg();
				pm.setId(jo.getInt("ID"));
				pm.setAccount(jo.getString("ACCOUNT"));
				pm.setTitle(jo.getString("TITLE"));
				// TIME is read as epoch milliseconds and formatted in the device's default time
				// zone; in UTC, 0 becomes 1970-01-01 00:00:00. A new formatter is built for each
				// item.
				pm.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(jo.getLong("TIME"))));
				pm.setDescription(jo.getString("DESCRIPTION"));
				pm.setPicUrl(jo.getString("PICTUREURL"));
				pm.setUrl(jo.getString("URL"));
				list.add(pm);
			}
		}
		return list;
	}

}
