/*
 * Adapter that turns a list of MyApp into grid cells, each with a name, a new-version flag and an
 * icon fetched through the shared HttpImageManager. The list passed to the constructor is both the
 * ArrayAdapter's backing list and mApplicationInfos, so add, replace and remove here change what
 * getItem and getCount return. The drag classes call hideDropItem when a drag starts and
 * showDropItem to bring a hidden cell back; showDropItem does this by triggering a full rebuild of
 * the views.
 */
package droid.app.hp.widget.drager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.apps.AppFragment;
import droid.app.hp.apps.MyApp;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.cache.img.HttpImageManager;
import droid.app.hp.repository.BaseApp;

import java.io.Serializable;
import java.util.ArrayList;

public class ApplicationsAdapter extends ArrayAdapter<MyApp> implements
		Serializable {
	
	private static final long serialVersionUID = 4198343320386287175L;
	private final LayoutInflater mInflater;
	private ArrayList<MyApp> mApplicationInfos;
	private int position;
	private int holdPosition = -1;
	private boolean isChanged = false;
	private Context mContext;
	private HttpImageManager mHttpImageManager;//http图片加载器
	private boolean showItem = false;

	/**
	 * 在主要View中显示的App信息
	 * 
	 * @param context
	 */
	public ApplicationsAdapter(Context context, ArrayList<MyApp> apps) {
		// ArrayAdapter keeps this same list, so edits made through mApplicationInfos are seen by
		// getItem and getCount.
		super(context, 0, apps);
		this.mContext = context;
		mApplicationInfos = apps;
		mInflater = LayoutInflater.from(context);
		mHttpImageManager = AppContext.getInstance().getHttpImageManager();
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh view on every call and ignores convertView, so notifyDataSetChanged
		// resets any visibility change made on an earlier cell.
		MyApp app = getItem(position);
		View view;
		if("山东".equals("test")){
			view = mInflater.inflate(R.layout.data_view_item_sd, null);
			TextView detail = (TextView)view.findViewById(R.id.tv_info);
			detail.setText(Html.fromHtml(app.getAppInfo()==null?"":(app.getAppInfo().length()>36?(app.getAppInfo().substring(0, 36)+"..."):app.getAppInfo())));
		}else if("bohai".equals("test")){
			view = mInflater.inflate(R.layout.bohai_data_view_item, null);
		}else{
            view = mInflater.inflate(R.layout.data_view_item, null);
		}
	
		ImageView ico = (ImageView)view.findViewById(R.id.iv_ico);
		TextView title = (TextView)view.findViewById(R.id.tv_name);
		ImageView iv_flag_new = (ImageView)view.findViewById(R.id.iv_flag_new);
		// The concatenation turns a null name into the text "null" rather than throwing.
		title.setText(""+app.getAppName());
		//查看更新标志
		iv_flag_new.setVisibility(BaseApp.APP_TYPE.NATIVE.equals(app.getAppType())?(BaseApp.APP_TYPE.NATIVE.equals(app.getAppType()) && UIHelper.isAppVersionNew(mContext, app.getStartInfo(), app.getVersionCode())?View.GONE:View.VISIBLE):View.GONE);
	
		// 加载图片
		if(!StringUtils.isEmpty(app.getAppIco())){
			// Spaces are escaped and relative paths are prefixed with UrlConfig.baseUrl; for
			// example, "img/a b.png" becomes baseUrl + "img/a%20b.png", while a path starting with
			// "http" keeps its host as is.
			String ico_url = app.getAppIco().replace(" ", "%20");
			if(!ico_url.startsWith("http")){
				ico_url = UrlConfig.baseUrl + ico_url;
			}
			Uri uri = null;
			try{
				uri= Uri.parse(ico_url);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(uri != null){
				// The background is set here only when loadImage returns a bitmap at once; a null
				// result leaves the icon untouched by this method.
				Bitmap bitmap = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(uri, ico));
				if(bitmap != null){
					ico.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
				}
			}
		}
		
		return view;
	}
	

	

	
	class ViewHolder{
		TextView app;
	}

	/**
	 * Sets the flags and calls notifyDataSetChanged, which rebuilds every cell and so makes a cell
	 * hidden during a drag visible again.
	 */
	public void showDropItem(int position) {
		this.showItem = true;
		this.holdPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Only clears the flag and does not refresh the grid.
	 */
	public void hideDropItem() {
		this.showItem = false;
	}
	
	/**
	 * With changeGridView false the list changes but the grid is not told, so a later
	 * notifyDataSetChanged is needed before the change shows.
	 */
	public void add(MyApp application, boolean changeGridView) {
		mApplicationInfos.add(application);
		if (changeGridView) {
			notifyDataSetChanged();
		}
	}

	public void replace(int index, MyApp application, boolean changeGridView) {
		mApplicationInfos.set(index, application);
		if (changeGridView) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes by index and refreshes at once; remove(MyApp) below does the same by equality.
	 */
	public void remove(int position) {
		mApplicationInfos.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void remove(MyApp application) {
		mApplicationInfos.remove(application);
		notifyDataSetChanged();
	}

	public ArrayList<MyApp> getApplicationInfos() {
		return mApplicationInfos;
	}

	/**
	 * Swaps only this field; the list held by the ArrayAdapter superclass is not replaced, so
	 * getItem keeps reading the constructor's list.
	 */
	public void setApps(ArrayList<MyApp> applicationInfos) {
		mApplicationInfos = applicationInfos;

	}

	public int getPosition() {
		return position;
	}

	/**
	 * Has the same effect as setPosition.
	 */
	public void list(int position) {
		this.position = position;
	}

	private AppFragment mAppFragment;

	public void setAppFragment(final AppFragment appFragment) {
		this.mAppFragment = appFragment;
	}

	public AppFragment getAppFragment() {
		return this.mAppFragment;
	}


}
