/*
 * Adapts a list of Account objects to grid cells showing each account's icon and name, with icons
 * fetched by a BitmapManager that shows a loading image meanwhile, and reuses cell views through a
 * ViewHolder stored in the view tag.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.Account;
import droid.app.hp.common.BitmapManager;

import java.util.List;

public class MoreAppGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<Account> users;
	private BitmapManager btManager;

	/**
	 * The list is kept by reference; the loading drawable is decoded once as the placeholder
	 * image.
	 */
	public MoreAppGridViewAdapter(Context context, List<Account> users) {
		this.context = context;
		this.users = users;
		btManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loading));
	}

	@Override
	public int getCount() {
		// Prints the size to standard output on every call.
		System.out.println("----size" + users.size());
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New cells get their child views looked up once; recycled cells take the holder from the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_more_app_item, null);
			holder = new ViewHolder();
			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.iv_more_app_icon);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_more_app_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Account user = users.get(position);
		// The icon is loaded on every bind, so a recycled cell gets the current account's image.
		btManager.loadBitmap(user.getIconUrl(), holder.userIcon);
		holder.userName.setText(user.getName());
		return convertView;
	}

	private class ViewHolder {
		ImageView userIcon;
		TextView userName;
	}

}
