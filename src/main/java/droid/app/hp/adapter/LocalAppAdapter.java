/*
 * Lists installed packages from a given list of PackageInfo, showing each app's label, version
 * code and icon as loaded through the PackageManager, and reuses row views through a ViewHolder
 * kept in the view tag.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;

import java.util.List;

public class LocalAppAdapter extends BaseAdapter {

	private Context context;
	private List<PackageInfo> pis;
	private PackageManager pm;

	/**
	 * The list is kept by reference; the PackageManager is fetched once for all rows.
	 */
	public LocalAppAdapter(Context context, List<PackageInfo> pis) {
		this.context = context;
		this.pis = pis;
		pm = context.getPackageManager();
	}

	@Override
	public int getCount() {
		return pis.size();
	}

	@Override
	public Object getItem(int position) {
		return pis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only a newly inflated row needs its child views looked up; recycled rows reuse the tagged
	 * holder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_plug_in, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_plug_in_name);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_plug_in_icon);
			holder.info = (TextView) convertView
					.findViewById(R.id.tv_plug_in_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PackageInfo pi = pis.get(position);
		holder.name.setText(pi.applicationInfo.loadLabel(pm));
		// Shows versionCode, the integer build number, not versionName.
		holder.info.setText("版本：" + pi.versionCode);
		holder.icon.setImageDrawable(pi.applicationInfo.loadIcon(pm));
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView info;
		ImageView icon;
	}
}
