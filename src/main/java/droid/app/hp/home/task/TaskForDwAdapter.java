/*
 * Binds each TaskForDw in the shared list to a grid cell that shows its title, content and icon.
 * Views are recycled, and the icon URL is normalised before HttpImageManager is asked for the
 * bitmap.
 */
package droid.app.hp.home.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.ViewHolder;
import droid.app.hp.common.cache.img.HttpImageManager;

import java.util.List;

public class TaskForDwAdapter extends BaseAdapter{
	private Context mContext;
	private HttpImageManager mHttpImageManager;
	
	/**
	 * 视图容器
	 */
	private LayoutInflater listContainer;
	// 视图列表
	private List<TaskForDw> listItems;

	public TaskForDwAdapter(Context context, List<TaskForDw> data) {
		this.mContext = context;
		listContainer = LayoutInflater.from(context);
		// Keeps the caller's list, so changes to it appear after notifyDataSetChanged.
		listItems=data;
		mHttpImageManager = ((AppContext) context.getApplicationContext()).getHttpImageManager();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int location) {
		return listItems.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent but not attached, so the grid's layout params apply while
			// the grid adds the view itself.
			convertView = listContainer.inflate(R.layout.item_fragment_task_for_leader, parent, false);
		}
		final ImageView iv_icon=ViewHolder.get(convertView, R.id.iv_icon);
		final TextView tv_title=ViewHolder.get(convertView, R.id.tv_title);
		final TextView tv_content=ViewHolder.get(convertView, R.id.tv_content);
		TaskForDw task=listItems.get(position);
		tv_title.setText(task.getTitle());
		tv_content.setText(task.getContent());
		
		String ico_url= "";
		if(!StringUtils.isEmpty(task.getIcon())){
			// Spaces are percent-encoded so file names with blanks form a valid URL; a missing
			// icon leaves just the base URL below.
			ico_url=task.getIcon().replace(" ", "%20");
		}
		// Relative paths get UrlConfig.baseUrl prepended; http and https URLs pass through
		// unchanged.
		if (!ico_url.startsWith("http")) {
			ico_url = UrlConfig.baseUrl + ico_url;
		}
		
		// Reset on every bind so a recycled cell never shows the previous task's icon; it stays
		// unless loadImage returns a bitmap at once.
		iv_icon.setBackgroundResource(R.drawable.loading);
		Uri uri = null;
		try {
			uri = Uri.parse(ico_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(uri != null){
			Bitmap bitmap=mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(uri, iv_icon));
			if(bitmap != null){
				iv_icon.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),bitmap));
			}
		}
		
		return convertView;
	}
}
