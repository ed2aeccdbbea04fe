/*
 * Feeds a list of plug-ins to an AdapterView, one row per PlugIn showing its name, info text and
 * icon. Rows are recycled through a ViewHolder stored in the view tag, and icons load through a
 * BitmapManager that starts from the bundled loading image.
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
import droid.app.hp.bean.PlugIn;
import droid.app.hp.common.BitmapManager;

import java.util.List;

public class PlugInAdapter  extends BaseAdapter{
	
	private Context context;
	private List<PlugIn> pis;
	private BitmapManager btm;
	
	public PlugInAdapter(Context context, List<PlugIn> pis){
		this.context = context;
		this.pis = pis;
		
		btm = new BitmapManager(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.loading));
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
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder; 
		
		// A new row is inflated and its child views looked up once; a recycled row reuses the
		// holder saved in its tag.
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_plug_in, null);
			holder = new ViewHolder();
			
			holder.name = (TextView) convertView.findViewById(R.id.tv_plug_in_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_plug_in_icon);
			holder.info = (TextView) convertView.findViewById(R.id.tv_plug_in_info);
			
			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		PlugIn pi = pis.get(position);
		
		holder.name.setText(pi.getName());
		holder.info.setText(pi.getInfo());
		
		// Called on every bind, including recycled rows, so the icon follows the item now shown.
		btm.loadBitmap(pi.getIconPath(), holder.icon);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
		ImageView icon;
		TextView info;
		
	}
	
}
