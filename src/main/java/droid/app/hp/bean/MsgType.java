/*
 * Holds string tags for message content types; each value matches the constant of the same name in
 * Constant.
 */
package droid.app.hp.bean;

/**
 * 消息内容的类型
 */

public class MsgType {

	public static final String MSG_TYPE_TEXT = "text";
	public static final String MSG_TYPE_NEWS = "news";
	public static final String MSG_TYPE_AUDIO = "audio";
	public static final String MSG_TYPE_ATTENTION = "attention";
	public static final String MSG_TYPE_ATTENTION_PULL = "attentionpull";

}
