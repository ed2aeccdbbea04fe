/*
 * Hot-topic message that adds a source, a read count, a link and a time text to the title and
 * content of Msg; the added fields are write-only here.
 */
package droid.app.hp.bean;

/**
 * 热点消息
 */
public class HotMsg extends Msg {

	private static final long serialVersionUID = 1L;

	private String from;

	private int readCount;//读取数

	private String url;

	private String time;

	public void setfrom(String from) {
		this.from = from;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
