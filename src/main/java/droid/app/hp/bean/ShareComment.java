/*
 * A comment on a share: the id of the share it belongs to, the commenter's name, account and
 * avatar address, the text and a Date. shareId and userAccount are write-only here; the comment's
 * own id comes from Entity.
 */
package droid.app.hp.bean;

import java.util.Date;

/**
 * 分享评论
 */
public class ShareComment extends Entity {

	private static final long serialVersionUID = 1L;

	private int shareId;

	private String name;//评论人姓名

	private String content;

	private String iconUrl;//评论人头像

	private Date time;

	private String userAccount;//评论人账号

	public void setShareId(int shareId) {
		this.shareId = shareId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
}
