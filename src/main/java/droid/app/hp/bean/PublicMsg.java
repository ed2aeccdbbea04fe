/*
 * Announcement record: sender account, title, date text, description, picture address and link. It
 * keeps an int id of its own, because it does not extend Entity. id and url can be set but are
 * never read back here, so only the other fields are visible to readers.
 */
package droid.app.hp.bean;

import java.io.Serializable;

/**
 * 公告
 */
public class PublicMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String account;
	private String title;
	private String date;
	private String description;
	private String picUrl;
	private String url;

	public void setId(int id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
