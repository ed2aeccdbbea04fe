/*
 * Binds each Product in a list to a grid cell that shows its name and icon. The list is held by
 * reference, so the owner changes it and calls notifyDataSetChanged to redraw, and icons are
 * fetched through the app-wide HttpImageManager.
 */
package droid.app.hp.home.abface;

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

public class ShelfAdapter extends BaseAdapter {
	private Context mContext;
	private int itemViewResource;
	private List<Product> itemList;
	private LayoutInflater listContainer;
	private HttpImageManager mHttpImageManager;

	public ShelfAdapter(Context context, List<Product> data, int resource) {
		this.mContext = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemList = data;
		this.itemViewResource = resource;
		this.mHttpImageManager = AppContext.getInstance()
				.getHttpImageManager();
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int location) {
		return location;
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A cell is inflated only when no recycled view is given; its child views are looked up
		// through ViewHolder.get on every call.
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, parent, false);
		}

		ImageView iv_icon = (ImageView) ViewHolder.get(convertView,
				R.id.iv_product_img);

		TextView tv_title = (TextView) ViewHolder.get(convertView,
				R.id.tv_product_name);

		Product item = itemList.get(position);

		tv_title.setText(item.getName());

		String ico_url = item.getIconPath();
		// An empty icon path skips loading. Spaces become %20 and a relative path gets
		// UrlConfig.baseUrl in front; for example "img/a b.png" becomes baseUrl + "img/a%20b.png".
		if (!StringUtils.isEmpty(ico_url)) {
			ico_url = ico_url.replace(" ", "%20");
			if (!ico_url.startsWith("http")) {
				ico_url = UrlConfig.baseUrl + ico_url;
			}

			// The loading drawable stays as the background until a bitmap is set.
			iv_icon.setBackgroundResource(R.drawable.loading);
			Uri uri = null;
			try {
				uri = Uri.parse(ico_url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (uri != null) {

				HttpImageManager.LoadRequest request = new HttpImageManager.LoadRequest(uri, iv_icon);

				// A bitmap returned here is shown at once as the background; when the result is
				// null, the loading drawable remains for now.
				Bitmap bitmap = mHttpImageManager.loadImage(request);
				if (bitmap != null) {

					iv_icon.setBackgroundDrawable(new BitmapDrawable(
							mContext.getResources(), bitmap));
				}
			}
		}

		return convertView;
	}

}
