/*
 * Picture content held as a single string whose meaning depends on direction; it is stored
 * unchecked.
 */
package droid.app.hp.bean;

/**
 * 图片消息内容：发送时为本地路径，接收时为图片地址
 */
public class PicMsg extends IMsgConent {
	private static final long serialVersionUID = 1L;
	private String pic;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
