/*
 * Text message content: a single string, stored as given, with no length or null checks.
 */
package droid.app.hp.bean;

/**
 * 文本消息内容
 */
public class TextMsg extends IMsgConent {
	private static final long serialVersionUID = 1L;
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
