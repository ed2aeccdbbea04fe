/*
 * Feeds a list of task entries to a list or grid view, inflating or recycling one row per item and
 * filling its title and content text. Each entry's icon is loaded through the application's shared
 * HTTP image manager, with a loading drawable shown until a bitmap is returned.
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

public class TaskForLeaderAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater listContainer;
	
	private List<TaskForLeader> listItems;
	private HttpImageManager mHttpImageManager;

	public TaskForLeaderAdapter(Context context, List<TaskForLeader> listItems) {
		this.mContext = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		
		// The application context must be an AppContext, or this cast fails when the adapter is
		// built.
		mHttpImageManager = ((AppContext)context.getApplicationContext()).getHttpImageManager();
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so they change when items are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = listContainer.inflate(R.layout.item_fragment_task_for_leader, parent, false);
		}
		
		ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		
		
		TaskForLeader leader = listItems.get(position);
		tv_title.setText(leader.getTitle());
		tv_content.setText(leader.getContent());
		
		// Spaces become %20, and any URL not starting with http gets UrlConfig.baseUrl prepended:
		// icon img/a b.png becomes baseUrl + img/a%20b.png, and an empty icon yields baseUrl
		// alone.
		String ico_url = "";
		if(!StringUtils.isEmpty(leader.getIcon())){
			ico_url = leader.getIcon().replace(" ", "%20");
		}
		if(!ico_url.startsWith("http")){
			ico_url = UrlConfig.baseUrl + ico_url;//解决图标是相对路径问题
		}
		
		// This is reset first because a recycled row may still show the previous item's icon.
		iv_icon.setBackgroundResource(R.drawable.loading);
		Uri imgUri = null;
		try {
			imgUri = Uri.parse(ico_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (imgUri != null) {
			Bitmap bitmap = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(
					imgUri, iv_icon));
			// A non-null bitmap replaces the placeholder immediately; otherwise the row keeps the
			// loading drawable.
			if (bitmap != null) {
				BitmapDrawable background = new BitmapDrawable(mContext.getResources(),bitmap);
				iv_icon.setBackgroundDrawable(background);
			}
		}
		
		return convertView;
	}

}
