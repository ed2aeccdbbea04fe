/*
 * One article inside a picture-and-text message: title, description, picture address, link, and a
 * target type that says how the link is used.
 */
package droid.app.hp.bean;

/**
 * 图文消息中的一篇文章
 */
public class Article extends Base {
	private static final long serialVersionUID = 1L;
	private String title;
	private String description;
	private String picUrl;
	private String url;
	/**
	 * Defaults to view, so an article whose target type is never set still has a non-null value.
	 */
	private Enum_ARTICLE_TARGET_TYPE targetType = Enum_ARTICLE_TARGET_TYPE.view;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Enum_ARTICLE_TARGET_TYPE getTargetType() {
		return targetType;
	}

	public void setTargetType(Enum_ARTICLE_TARGET_TYPE targetType) {
		this.targetType = targetType;
	}
}
