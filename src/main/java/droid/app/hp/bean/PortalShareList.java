/*
 * Holds one page of shared posts parsed from a JSON object. parse reads pageCount, pageindex and
 * the shareList array. parseToList turns each array element into a PortalShare built from an
 * account object, a share object and a sharePics array. Almost every key is read with strict
 * getters, so a missing key throws JSONException and aborts the whole page.
 */
package droid.app.hp.bean;

import droid.app.hp.AppContext;
import droid.app.hp.ui.contacts.Enum_UserType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享列表
 */
public class PortalShareList extends Entity {
	private int pageCount;
	private int pageindex;
	private List<PortalShare> porShare;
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
	public List<PortalShare> getPortalShareList() {
		return porShare;
	}
	public void setPortalShareList(List<PortalShare> porShare) {
		this.porShare = porShare;
	}

	public static PortalShareList parse(String jsonStr) throws JSONException {
		PortalShareList grouponList = new PortalShareList();
		JSONObject object = new JSONObject(jsonStr);
		grouponList.setPageCount(object.getInt("pageCount"));
		grouponList.setPageindex(object.getInt("pageindex"));
		// The array is fetched as text and parsed again inside parseToList.
		grouponList.setPortalShareList(parseToList(object
				.getString("shareList")));
		return grouponList;
	}

	/**
	 * 解析分享
	 * 
	 * @param str
	 * @return List<PortalShare>
	 * @throws JSONException
	 */
	private static List<PortalShare> parseToList(String str)
			throws JSONException {
		List<PortalShare> list = new ArrayList<PortalShare>();
		JSONArray arrays = new JSONArray(str);
		for (int i = 0; i < arrays.length(); i++) {
			PortalShare porShare = new PortalShare();
			JSONObject json = arrays.getJSONObject(i);
			JSONObject jsonAccount = json.getJSONObject("account");
			Account account = new Account();
			account.setName(jsonAccount.getString("NAME"));
			account.setAccount(jsonAccount.getString("ACCOUNT"));
			account.setInfo(jsonAccount.getString("INFORMATION"));
			// The icon path is appended straight onto the service base address from AppContext
			// with no separator added; for example, base "B" and ICON "x.png" give "Bx.png".
			account.setIconUrl(AppContext.getInstance()
					.getServiceBaseAddress()
					+ jsonAccount.getString("ICON"));
			// valueOf needs the exact name of an enum constant. Any other ACCOUNT_TYPE throws
			// IllegalArgumentException rather than JSONException, so callers that catch only
			// JSONException will not catch it.
			account.setUserType(Enum_UserType.valueOf(jsonAccount
					.getString("ACCOUNT_TYPE")));
			porShare.setAccount(account);

			Share share = new Share();
			JSONObject jsonShare = json.getJSONObject("share");
			share.setId(jsonShare.getInt("ID"));
			share.setAccount(jsonShare.getString("SHARE_ACCOUNT"));
			share.setContent(jsonShare.getString("CONTENT"));
			share.setTime(jsonShare.getLong("TIME"));
			share.setType(jsonShare.getString("TYPE"));
			share.setAgreeCount(jsonShare.getInt("AGREECOUNT"));
			share.setCommentCount(jsonShare.getInt("COMMENTCOUNT"));
			// The share count comes from the INTRANSITCOUNT key.
			share.setShareCount(jsonShare.getInt("INTRANSITCOUNT"));
			// The referenced share is read only when TYPE is exactly "forward". REFER_SHARE is
			// then required, while each of the four forward_ fields falls back to an empty string
			// when it is null or absent.
			if(share.getType().equals("forward")){
				//是转发的消息，需要设置被转发的消息
				share.setReferShare(jsonShare.getInt("REFER_SHARE"));
				share.setReShareName(jsonShare.isNull("forward_name")?"":jsonShare.getString("forward_name"));
				share.setReShareContent(jsonShare.isNull("forward_content")?"":jsonShare.getString("forward_content"));
				share.setReShareIcon(jsonShare.isNull("forward_icon")?"":jsonShare.getString("forward_icon"));
				share.setReShareAccount(jsonShare.isNull("forward_saccount")?"":jsonShare.getString("forward_saccount"));
			}
			List<ShareImage> shareImages = new ArrayList<ShareImage>();
			// sharePics must be present, even if it is empty. Each picture keeps its ICONADDRESS
			// unchanged, without the base-address prefix that the account icon gets.
			JSONArray jsonImages = json.getJSONArray("sharePics");
			for (int m = 0; m < jsonImages.length(); m++) {
				JSONObject jsonImage = jsonImages.getJSONObject(m);
				ShareImage si = new ShareImage();
				si.setId(jsonImage.getInt("ID"));
				si.setShareId(jsonImage.getInt("SHAREID"));
				si.setImagePath(jsonImage.getString("ICONADDRESS"));
				shareImages.add(si);
			}
			share.setImages(shareImages);

			porShare.setShare(share);
			list.add(porShare);
		}
		return list;
	}

}
