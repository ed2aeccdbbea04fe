/*
 * Same article list as PicTextMsg, under its own type for followed-account pushes.
 */
package droid.app.hp.bean;

/**
 * 关注(attention)消息内容：关注账号推送的文章列表
 */
public class AttentionMsg extends PicTextMsg {
	private static final long serialVersionUID = 1L;
}
