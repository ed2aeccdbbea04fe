/*
 * Holds one shared post as a plain data carrier: the author's account, ID and name, its text and
 * type, counters for comments, agreements and re-shares, a time value, attached images and details
 * of the forwarding or replying user. No field is validated or derived. Each getter returns
 * exactly what its setter last stored, the numeric fields read zero until set, and the object
 * fields read null until set.
 */
package droid.app.hp.bean;

import java.util.List;

public class Share extends Entity{
	private String account;
	private int shareUser;
	private String shareUserName;
	private String content;
	private String type;
	/**
	 * Being a primitive int, this reads zero both when it was never set and when zero was set
	 * explicitly.
	 */
	private int referShare;
	private int commentCount;
	private int agreeCount;
	private int shareCount;
	private int icoId;
	private int picId;
	/**
	 * Kept as a raw long; no unit or conversion is applied here.
	 */
	private long time;
	/**
	 * Stored by reference with no copy, so later changes to the list passed to setImages show
	 * through getImages; null until setImages is called.
	 */
	private List<ShareImage> images;
	private String reShareContent; //转发、回复的内容
	private String reShareAccount; //转发人、回复人账号
	private String reShareName; //转发人、回复人的姓名
	private String reShareIcon; //转发人、回复人的头像
	
	public int getIcoId() {
		return icoId;
	}
	
	public void setIcoId(int icoId) {
		this.icoId = icoId;
	}
	
	public int getPicId() {
		return picId;
	}
	
	public void setPicId(int picId) {
		this.picId = picId;
	}
	
	public String getReShareAccount() {
		return reShareAccount;
	}
	public void setReShareAccount(String reShareAccount) {
		this.reShareAccount = reShareAccount;
	}
	public String getReShareContent() {
		return reShareContent;
	}
	public void setReShareContent(String reShareContent) {
		this.reShareContent = reShareContent;
	}
	
	public String getReShareName() {
		return reShareName;
	}
	public void setReShareName(String reShareName) {
		this.reShareName = reShareName;
	}
	public String getReShareIcon() {
		return reShareIcon;
	}
	public void setReShareIcon(String reShareIcon) {
		this.reShareIcon = reShareIcon;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public int getShareUser() {
		return shareUser;
	}
	public void setShareUser(int shareUser) {
		this.shareUser = shareUser;
	}
	public String getShareUserName() {
		return shareUserName;
	}
	public void setShareUserName(String shareUserName) {
		this.shareUserName = shareUserName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getReferShare() {
		return referShare;
	}
	public void setReferShare(int referShare) {
		this.referShare = referShare;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getAgreeCount() {
		return agreeCount;
	}
	public void setAgreeCount(int agreeCount) {
		this.agreeCount = agreeCount;
	}
	
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}
	
	public int getShareCount() {
		return shareCount;
	}
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public List<ShareImage> getImages() {
		return images;
	}
	public void setImages(List<ShareImage> images) {
		this.images = images;
	}
	
}
