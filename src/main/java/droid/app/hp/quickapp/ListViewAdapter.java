/*
 * Supplies a ListView with ListViewItemInfo rows, each inflated from the given layout. A row shows
 * the name in its title view and the other info in its describe view. The adapter keeps the
 * caller's list object, so callers add rows to it and then call notifyDataSetChanged to show them.
 * getView inflates a row only when no recycled view is offered, and it stores that row's two
 * TextViews in a ListItemView tag so reused rows skip the lookups.
 */
package droid.app.hp.quickapp;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
	private List<ListViewItemInfo> list_itemInfo = null;
	private LayoutInflater listContainer;
	private int itemViewResource;

	private Context mContext;
	private AdapterView.OnItemClickListener mListener;
	public ListViewAdapter(Context context, List<ListViewItemInfo> list_itemInfo,
			int resource, AdapterView.OnItemClickListener listener) {
		this.mContext = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置为当前适配的Context

		this.itemViewResource = resource;
		this.list_itemInfo = list_itemInfo;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return list_itemInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return list_itemInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}

	// 获取当前position的视图对象
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			ListItemView listItemView = null;

			if (convertView == null) {
				Log.v("mLog", "执行" + position);
				convertView = listContainer.inflate(
						this.itemViewResource, null);

				listItemView = new ListItemView();

				// 获取组件对象
				listItemView.name = (TextView) convertView
						.findViewById(R.id.title);
				listItemView.otherInfo = (TextView) convertView
						.findViewById(R.id.describe);
				convertView.setTag(listItemView);
			} else {
				// A recycled view carries the holder that was set when it was inflated.
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.name.setText(list_itemInfo.get(
					position).getName() +"\n");
			listItemView.otherInfo
					.setText(list_itemInfo.get(position).getOtherInfo());

		} catch (Exception e) {
			// On any exception the stack trace is printed and null is returned for that row.
			e.printStackTrace();
			convertView = null;
		}
		return convertView;
	}

	class ListItemView { // 自定义控件集合
		ImageView icon;
		TextView name;
		TextView otherInfo;
	}

}
