/*
 * Shows up to eight recommended repository apps in a grid, each cell with the app name and icon.
 * The icon address is normalized and handed to the application-wide HttpImageManager taken from
 * AppContext, so the context's application must be an AppContext.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.cache.img.HttpImageManager;
import droid.app.hp.repository.AppOfRepository;

import java.util.List;

public class RecommendAppGridViewFragmentAdapter extends BaseAdapter{
	
	private Context context;
	private List<AppOfRepository> list;
	
	private BitmapManager btm;
	private HttpImageManager mHttpImageManager;
	
	
	public RecommendAppGridViewFragmentAdapter(Context context, List<AppOfRepository> list){
		this.context = context;
		this.list = list;
		
		btm = new BitmapManager(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.loading));
		mHttpImageManager = ((AppContext)context.getApplicationContext()).getHttpImageManager();
	}
	
	@Override
	public int getCount() {
		// Caps the grid at eight cells: 12 apps give 8 and 5 apps give 5.
		return list.size() < 8 ? list.size() : 8 ;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder; 
		
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
			holder = new ViewHolder();
			
			holder.name = (TextView) convertView.findViewById(R.id.tv_gridview_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_gridview_icon);
			
			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AppOfRepository app = list.get(position);
		holder.name.setText(app.getAppName());
		
		// Spaces become %20 and a path not starting with "http" gets UrlConfig.baseUrl in front;
		// e.g. "img/a b.png" becomes baseUrl + "img/a%20b.png". An empty icon leaves only baseUrl.
		String ico_url = "";
		if (!StringUtils.isEmpty(app.getAppIco())) 
			ico_url = app.getAppIco().replace(" ", "%20");
		if (!ico_url.startsWith("http")) 
			ico_url = UrlConfig.baseUrl+ico_url;
		//加载图片
		ImageView imageView = holder.icon;

		Uri uri = null;
		// A parse failure is printed and leaves uri null, which skips loading for this cell.
		try {
			uri = Uri.parse(ico_url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (uri != null) {
			Bitmap bmp = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(uri, imageView));
			// Only a bitmap returned at once by loadImage is applied here, and it goes on the view
			// background rather than its image source.
			if (bmp != null) {
				imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bmp));
			}
		}

		
		return convertView;
	}
	
	
	class ViewHolder{
		TextView name;
		ImageView icon;
		
	}


}
