/*
 * Groups string constants that name message types such as text, audio, image, location and news;
 * MsgType declares five of the same strings under the same names.
 */
package droid.app.hp.bean;

public class Constant {
	public static final String MSG_TYPE_TEXT="text";
	public static final String MSG_TYPE_AUDIO="audio";
	public static final String MSG_TYPE_PIC="image";
	public static final String MSG_TYPE_LOCATION="location";
	public static final String MSG_TYPE_EVENT="event";
	public static final String MSG_TYPE_ATTENTION="attention";
	public static final String MSG_TYPE_ATTENTION_PULL="attentionpull";
	public static final String MSG_TYPE_NEWS="news";
	public static final String MSG_TYPE_UNKNOWN="unknown";
}
