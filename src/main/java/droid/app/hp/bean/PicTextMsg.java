/*
 * The article list starts empty and getArticles returns the list itself, so callers add to it
 * directly.
 */
package droid.app.hp.bean;

import java.util.ArrayList;

/**
 * 图文(news)消息内容：文章列表
 */
public class PicTextMsg extends IMsgConent {
	private static final long serialVersionUID = 1L;
	private ArrayList<Article> articles = new ArrayList<Article>();

	public ArrayList<Article> getArticles() {
		return articles;
	}
}
