/*
 * Adapter listing HPUrl entries, one plug-in row per entry showing the name above its URL.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.HPUrl;

import java.util.List;

/**
 * 服务网址列表：名称和地址
 */
public class URLAdapter extends BaseAdapter {

	private Context context;
	private List<HPUrl> urls;

	public URLAdapter(Context context, List<HPUrl> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// The count follows the list given to the constructor; changes to that list show after
		// notifyDataSetChanged.
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row layout's own root layout
			// params are kept.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_plug_in, parent, false);
		}
		HPUrl url = urls.get(position);
		((TextView) convertView.findViewById(R.id.tv_plug_in_name)).setText(url.getName());
		((TextView) convertView.findViewById(R.id.tv_plug_in_info)).setText(url.getUrl());
		return convertView;
	}
}
