/*
 * ArrayAdapter that shows each Region as one row of the platform's simple_list_item_1 layout, with
 * the region's name as the text.
 */
package droid.app.hp.ui.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import droid.app.hp.bean.Region;

import java.util.List;

/**
 * 区域列表：每行显示区域名称
 */
public class PopAdapter extends ArrayAdapter<Region> {

	public PopAdapter(Context context, List<Region> regionList) {
		super(context, android.R.layout.simple_list_item_1, regionList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and fills it from toString(); setText then
		// replaces that text with getName().
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getName());
		return view;
	}
}
