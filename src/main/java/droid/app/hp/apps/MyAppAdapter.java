/*
 * Feeds a list of MyApp objects to a list view, building one row per app. Each row shows the name,
 * the company, a star count taken from the app level and an icon. Native apps also get a
 * not-installed label and a new-version marker. Icons are requested from the application's shared
 * HttpImageManager, and the list is held by reference, not copied.
 */
package droid.app.hp.apps;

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
import android.widget.RatingBar;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.cache.img.HttpImageManager;
import droid.app.hp.repository.BaseApp;

import java.util.List;

public class MyAppAdapter extends BaseAdapter {
	
	/** 上下文 */
	private Context mContext;
	private List<MyApp> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	/**
	 * Layout inflated for every row; it must contain all six view ids read in getView.
	 */
	private int itemViewResource;// 自定义项视图源
	private BitmapManager bmpManager;

	class ViewHolder {
		TextView tv_name;
		ImageView iv_ico;
		TextView tv_company;
		RatingBar rb_level;
		TextView tv_installed; //未安装
		ImageView iv_new;
	}
	
	private HttpImageManager mHttpImageManager;
	
	public MyAppAdapter(Context context, List<MyApp> data,
			int resource) {
		this.mContext = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		this.itemViewResource = resource;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.loading));		
		// The application object must be an AppContext, or this cast throws ClassCastException.
		mHttpImageManager = ((AppContext)context.getApplicationContext()).getHttpImageManager();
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
		// The position doubles as the id, so ids follow positions when the list changes.
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and fills a new holder for it.
		View convertView_ = listContainer.inflate(this.itemViewResource, null);
		final ViewHolder holder = new ViewHolder();
		holder.tv_name = ((TextView) convertView_
				.findViewById(R.id.tv_name));
		holder.iv_ico = ((ImageView) convertView_.findViewById(R.id.iv_ico));
		holder.tv_company = ((TextView) convertView_.findViewById(R.id.tv_company));
		holder.rb_level = ((RatingBar) convertView_.findViewById(R.id.rb_level));
		holder.tv_installed = ((TextView) convertView_.findViewById(R.id.tv_installed));
		holder.iv_new =  ((ImageView) convertView_
				.findViewById(R.id.iv_new));

		convertView_.setTag(holder);

		final MyApp myApp = listItems.get(position);
		holder.tv_name.setText(myApp.getAppName());
		holder.tv_company.setText(myApp.getAppCompany());
		// The app level sets how many stars the bar shows, e.g. level 3 gives three stars.
		holder.rb_level.setNumStars(myApp.getAppLevel());
		
		//本地应用未安装，显示：未安装标识
		if(BaseApp.APP_TYPE.NATIVE.equals(myApp.getAppType())) {
			// The installed check is made with the app's start info.
			boolean installed = UIHelper.isAppInstalled(mContext, myApp.getStartInfo());
			if (!installed) {// 如果没安装显示未安装标识
				holder.tv_installed.setText("未安装");
			}
		}
		//本地应用且不是最新版本时，显示 新 标识
		if(BaseApp.APP_TYPE.NATIVE.equals(myApp.getAppType()) && !myApp.isLatest()){
			holder.iv_new.setVisibility(View.VISIBLE);
		}
		

		String ico_url = "";
		if (!StringUtils.isEmpty(myApp.getAppIco())) {
			ico_url = myApp.getAppIco().replace(" ", "%20"); // 防止有空格，图片读取为null
		}
		// Relative or empty icon paths get UrlConfig.baseUrl prepended, e.g. "img/a b.png" becomes
		// baseUrl + "img/a%20b.png". An app with no icon ends up with the base URL alone.
		if (!ico_url.startsWith("http")) {
			ico_url = UrlConfig.baseUrl + ico_url;
		}	
		
		final ImageView imageView = holder.iv_ico;
		Uri uri = null;		
		// A parse failure is logged and the icon is skipped.
		try{
			uri = Uri.parse(ico_url);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(uri != null){
			HttpImageManager.LoadRequest req = new HttpImageManager.LoadRequest(
					uri, imageView);
			// Only a bitmap returned right away is applied here, and it is set as the view's
			// background rather than its image.
			Bitmap bitmap = mHttpImageManager.loadImage(req);
			if (bitmap != null) {			
				imageView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
			}
		}

		return convertView_;
	}

}
