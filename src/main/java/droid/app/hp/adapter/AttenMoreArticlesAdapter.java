/*
 * Reuses AroudThingsAdapter unchanged, so followed-account articles render as the same title,
 * description and picture row.
 */
package droid.app.hp.adapter;

import android.content.Context;

import droid.app.hp.bean.Article;

import java.util.List;

/**
 * 关注消息的多篇文章：与文章列表的行相同
 */
public class AttenMoreArticlesAdapter extends AroudThingsAdapter {

	public AttenMoreArticlesAdapter(Context context, List<Article> articles) {
		super(context, articles);
	}
}
