/*
 * Holds one page of app messages together with its paging counters, and builds it from a JSON
 * object. That object has a message array under "list" and optional counts beside it. Each message
 * field is optional.
 */
package droid.app.hp.bean;

import droid.app.hp.common.StringUtils;
import droid.app.hp.repository.BaseApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMsgList extends Entity {

	private int pageCount = 0;
	private int pageindex = 0;
	private int count = 0;
	/**
	 * Starts empty, so getMsgList is non-null when parse returns early.
	 */
	private List<AppMsg> msgList = new ArrayList<AppMsg>();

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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<AppMsg> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<AppMsg> msgList) {
		this.msgList = msgList;
	}

	/**
	 * 解析Json格式字符串，返回对象
	 * 
	 * @throws JSONException
	 */
	public static AppMsgList parse(String jsonStr) throws JSONException {
		AppMsgList alist = new AppMsgList();
		// Empty input returns zero counters and an empty list without parsing anything.
		if (StringUtils.isEmpty(jsonStr)) {
			return alist;
		}
		JSONObject data = new JSONObject(jsonStr);

		// A missing or null paging value leaves that counter at 0.
		alist.setPageCount(data.isNull("pageCount") ? 0 : data.getInt("pageCount"));
		alist.setPageindex(data.isNull("pageIndex") ? 0 : data.getInt("pageIndex"));
		alist.setCount(data.isNull("count") ? 0 : data.getInt("count"));
		// Without a list, the paging values parsed above are still returned.
		if (data.isNull("list")) {
			return alist;
		}
		JSONArray array = data.getJSONArray("list");

		List<AppMsg> msgList = new ArrayList<AppMsg>();
		AppMsg msg;
		JSONObject json;

		for (int i = 0; i < array.length(); i++) {
			json = array.getJSONObject(i);

			msg = new AppMsg();
			if (!json.isNull("ID")) {
				msg.setMsgId(json.getString("ID"));
			}
			if (!json.isNull("APP_ID")) {
				msg.setAppId(json.getString("APP_ID"));
			}
			if (!json.isNull("APPVERSION")) {
				msg.setAppVersion(json.getString("APPVERSION"));
			}

			if (!json.isNull("APP_TYPE")) {
				// valueOf throws IllegalArgumentException when APP_TYPE is not a BaseApp.APP_TYPE
				// constant name.
				msg.setAppType(BaseApp.APP_TYPE.valueOf(json.getString("APP_TYPE")));
			}

			if (!json.isNull("APPNAME_CH")) {
				msg.setAppName(json.getString("APPNAME_CH"));
			}

			if (!json.isNull("MESSAGECONTENT")) {
				msg.setContent(json.getString("MESSAGECONTENT"));
			}

			if (!json.isNull("ADDTIME")) {
				// ADDTIME is read as milliseconds since the epoch, which is what Date(long)
				// expects.
				msg.setTime(new Date(json.getLong("ADDTIME")));
			}
			msgList.add(msg);
		}
		alist.setMsgList(msgList);
		return alist;
	}
}
