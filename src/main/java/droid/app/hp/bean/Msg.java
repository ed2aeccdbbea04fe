/*
 * List message with a title and content on top of the int id from Entity; HotMsg extends it.
 */
package droid.app.hp.bean;

/**
 * 门户列表消息：标题和内容
 */
public class Msg extends Entity {

	private static final long serialVersionUID = 1L;

	private String title;

	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
