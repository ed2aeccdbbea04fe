/*
 * Adapter for a bar of tabs: each position gets a new ImageTextButton sized width by height, with
 * the normal or selected icon from iconStateIds and its title. setFocus records the selected
 * position and triggers a redraw, so only that tab shows the second icon and the selected
 * background.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import droid.app.hp.ui.ImageTextButton;

import java.util.List;

/**
 * 底部标签栏：每项一个图标(普通/选中)和标题，选中项换图标和背景
 */
public class TabAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each entry holds the normal icon at index 0 and the selected icon at index 1; there must be
	 * at least as many entries as titles.
	 */
	private List<Integer[]> iconStateIds;
	private String[] titles;
	private int width;
	private int height;
	private int selectedBg;
	/**
	 * Starts at 0, so the first tab is selected until setFocus is called.
	 */
	private int focus = 0;

	public TabAdapter(Context context, List<Integer[]> iconStateIds, String[] titles, int width, int height, int selectedBg) {
		this.context = context;
		this.iconStateIds = iconStateIds;
		this.titles = titles;
		this.width = width;
		this.height = height;
		this.selectedBg = selectedBg;
	}

	public void setFocus(int index) {
		focus = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view on every call ignores convertView, so a reused view can never carry an old
		// selected background.
		ImageTextButton item = new ImageTextButton(context);
		item.setLayoutParams(new AbsListView.LayoutParams(width, height));
		boolean selected = position == focus;
		// E.g. with focus 2, position 2 uses iconStateIds.get(2)[1] while position 0 uses
		// iconStateIds.get(0)[0].
		item.setImageResource(iconStateIds.get(position)[selected ? 1 : 0], titles[position]);
		if (selected)
			item.setBackgroundResource(selectedBg);
		return item;
	}
}
