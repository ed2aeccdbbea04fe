/*
 * List adapter showing one article per row with title, description and picture; network pictures
 * load through a BitmapManager and any other picture value shows the loading drawable.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.Article;
import droid.app.hp.common.BitmapManager;

import java.util.List;

/**
 * 文章列表：图片、标题和描述
 */
public class AroudThingsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Article> list;
	private BitmapManager bmpManager;

	public AroudThingsAdapter(Context context, List<Article> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// The loading drawable is decoded once here and handed to the BitmapManager.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loading));
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused views are accepted, but no holder is kept, so the three child views are looked up
		// on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_articles_item_common, null);
		}
		Article article = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_article_title)).setText(article.getTitle());
		((TextView) convertView.findViewById(R.id.tv_article_content)).setText(article.getDescription());
		ImageView pic = (ImageView) convertView.findViewById(R.id.iv_article_pic);
		// Only http or https URLs are loaded; anything else, including null or empty, gets the
		// placeholder, and resetting it keeps a reused row from showing the previous article's
		// picture.
		if (URLUtil.isNetworkUrl(article.getPicUrl())) {
			bmpManager.loadBitmap(article.getPicUrl(), pic);
		} else {
			pic.setImageResource(R.drawable.loading);
		}
		return convertView;
	}
}
