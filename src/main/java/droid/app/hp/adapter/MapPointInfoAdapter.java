/*
 * Reuses AroudThingsAdapter unchanged, showing map point entries as article rows with title,
 * description and picture.
 */
package droid.app.hp.adapter;

import android.content.Context;

import droid.app.hp.bean.Article;

import java.util.List;

/**
 * 地图点的信息列表：与文章列表的行相同
 */
public class MapPointInfoAdapter extends AroudThingsAdapter {

	public MapPointInfoAdapter(Context context, List<Article> list) {
		super(context, list);
	}
}
