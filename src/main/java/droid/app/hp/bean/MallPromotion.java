/*
 * Models a shop promotion and builds lists of promotions from a JSON array. parseList walks the
 * array and reads each element's upper-case keys into a new MallPromotion. Missing text fields
 * become empty strings and missing times become null. ACTION_TO is passed through getActionTo,
 * which maps it onto one of the four ACTION_ constants. Any failure in one element stops the whole
 * list.
 */
package droid.app.hp.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallPromotion extends Entity {
	public static final String ACTION_TO_GOODS = "ACTION_TO_GOODS";
	public static final String ACTION_TO_GOODSLIST = "ACTION_TO_GOODSLIST";
	public static final String ACTION_TO_SHOP = "ACTION_TO_SHOP";
	public static final String ACTION_NONE = "ACTION_NONE";
	
	private String promotionId;
	private String seller;
	private String img;
	private Date sTime;
	private Date eTime;
	private String info;
	private String actionTo;
	

	public MallPromotion() {
		super();
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public Date getsTime() {
		return sTime;
	}

	public void setsTime(Date sTime) {
		this.sTime = sTime;
	}

	public Date geteTime() {
		return eTime;
	}

	public void seteTime(Date eTime) {
		this.eTime = eTime;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getActionTo() {
		return actionTo;
	}

	public void setActionTo(String actionTo) {
		this.actionTo = actionTo;
	}
	
	/**
	 * Returns the matching constant only for an exact, case-sensitive match, and an empty string
	 * for any other non-empty value; for example, "action_to_shop" gives "". Null or empty input
	 * throws IllegalArgumentException, and parseList lets it propagate.
	 */
	private static String getActionTo(String in){
		if(in==null||"".equals(in)){
			throw new IllegalArgumentException("无法处理的跳转类型！");
		}
		if(in.equals(ACTION_TO_GOODS)){
			return ACTION_TO_GOODS;
		}else if(in.equals(ACTION_TO_GOODSLIST)){
			return ACTION_TO_GOODSLIST;
		}else if(in.equals(ACTION_TO_SHOP)){
			return ACTION_TO_SHOP;
		}else if(in.equals(ACTION_NONE)){
			return ACTION_NONE;
		}
		return "";
	}
	public static MallPromotion parse(String jsonStr){
		return null;
	}
	public static List<MallPromotion> parseList(String jsonStr)
			throws JSONException, ParseException {
		// Null or empty input is rejected before parsing; any other text that is not a JSON array
		// throws JSONException from the JSONArray constructor.
		if (jsonStr == null || "".equals(jsonStr)) {
			throw new IllegalArgumentException("数据不能为空！");
		}
		JSONArray jsons = new JSONArray(jsonStr);
		int countOfPromotion = jsons.length();
		JSONObject json;
		SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat
				.getInstance();
		List<MallPromotion> promotionList = new ArrayList<MallPromotion>();
		MallPromotion promt;
		for (int i = 0; i < countOfPromotion; i++) {
			json = jsons.getJSONObject(i);
			promt = new MallPromotion();
			// A text field that is JSON null or absent becomes an empty string rather than null.
			promt.setPromotionId(json.isNull("ID")?"":json.getString("ID"));
			promt.setSeller(json.isNull("SELLER")?"":json.getString("SELLER"));
			promt.setImg(json.isNull("IMG")?"":json.getString("IMG"));
			// START_TIME and END_TIME are read as epoch milliseconds, so 0 becomes the start of
			// 1970 in UTC. A null or absent key leaves the date null.
			promt.setsTime(json.isNull("START_TIME") ? null : new Date(json
					.getLong("START_TIME")));
			promt.seteTime(json.isNull("END_TIME") ? null : new Date(json
					.getLong("END_TIME")));
			promt.setInfo(json.isNull("INFO")?"":json.getString("INFO"));
			// Unlike the other keys, ACTION_TO is read with getString without an isNull check, so
			// a missing key throws JSONException and aborts the whole list.
			promt.setActionTo(MallPromotion.getActionTo(json.getString("ACTION_TO")));
			promotionList.add(promt);
		}
		return promotionList;
	}
}
