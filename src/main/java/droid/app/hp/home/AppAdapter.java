/*
 * Adapter that shows a list of MyApp entries as icon-and-name rows. Each row reuses its inflated
 * view through an AppItem holder kept in the view's tag. The icon address is normalised to an
 * absolute URL and passed to the application's shared HttpImageManager together with the row's
 * ImageView.
 */
package droid.app.hp.home;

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
import droid.app.hp.apps.MyApp;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.cache.img.HttpImageManager;

import java.util.List;

public class AppAdapter extends BaseAdapter {

	public static final int APP_PAGE_SIZE = 4;
	private List<MyApp> mList;
	private Context mContext;
	private HttpImageManager mHttpImageManager;
	private int mPage;

	public AppAdapter(Context context, List<MyApp> list) {
		this.mContext = context;
		this.mHttpImageManager = ((AppContext) context.getApplicationContext()).getHttpImageManager();
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem mAppItem = null;
		MyApp appInfo = mList.get(position);
		// A new row is inflated only when no recycled view is offered; the holder is stored in the
		// tag so later calls skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.data_view_item, null);
			mAppItem = new AppItem();
			mAppItem.mAppIcon = (ImageView) convertView.findViewById(R.id.iv_ico);
			mAppItem.mAppName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(mAppItem);
		} else {
			mAppItem = (AppItem) convertView.getTag();
		}

		mAppItem.mAppName.setText(appInfo.getAppName());

		String ico_url = "";
		if (!StringUtils.isEmpty(appInfo.getAppIco())) {
			ico_url = appInfo.getAppIco().replace(" ", "%20");
		}

		// Spaces are encoded first, then relative paths get UrlConfig.baseUrl in front, so "img/a
		// b.png" becomes baseUrl + "img/a%20b.png". An empty icon name leaves just baseUrl.
		if (!ico_url.startsWith("http")) {
			ico_url = UrlConfig.baseUrl + ico_url;
		}
		Uri ico_url_uri = null;
		try {
			ico_url_uri = Uri.parse(ico_url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ico_url_uri != null) {
			// A non-null bitmap from loadImage is applied at once as the icon background; the
			// request also carries the ImageView itself.
			Bitmap bitmap = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(ico_url_uri, mAppItem.mAppIcon));
			if (bitmap != null) {
				mAppItem.mAppIcon.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
			}
		}

		return convertView;
	}

	class AppItem {
		ImageView mAppIcon;
		TextView mAppName;
	}
}
