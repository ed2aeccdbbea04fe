/*
 * Adapts a list of AppAccount objects to small items showing each app's name and icon, with icons
 * fetched through a BitmapManager that shows a loading image meanwhile. getAppIconBitmap loads the
 * icon of a given index into any ImageView outside the list.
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
import droid.app.hp.bean.AppAccount;
import droid.app.hp.common.BitmapManager;

import java.util.List;

public class MapAroundAppAdapter extends BaseAdapter {

	private Context context;
	private List<AppAccount> accounts;
	private BitmapManager btManager;

	/**
	 * The loading drawable is decoded once and handed to BitmapManager as the placeholder.
	 */
	public MapAroundAppAdapter(Context context, List<AppAccount> accounts) {
		this.context = context;
		this.accounts = accounts;
		btManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.loading));
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh view on each call and ignores convertView, so no row is recycled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.map_around_app_popu_item, null);
		TextView appName = (TextView) view
				.findViewById(R.id.tv_map_around_popu_item_app_name);
		ImageView appIcon = (ImageView) view
				.findViewById(R.id.iv_map_around_popu_item_app_icon);
		AppAccount account = accounts.get(position);
		appName.setText(account.getName());
		btManager.loadBitmap(account.getIconUrl(), appIcon);

		return view;
	}

	/**
	 * index must be within the accounts list, else get throws.
	 */
	public void getAppIconBitmap(ImageView iv, int index) {
		AppAccount account = accounts.get(index);
		btManager.loadBitmap(account.getIconUrl(), iv);
	}

}
