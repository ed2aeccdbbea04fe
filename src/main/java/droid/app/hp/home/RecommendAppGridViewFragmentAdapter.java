/*
 * Adapter that draws recommended apps as grid cells. It reads from the list object it is given, so
 * when the owner changes that list and calls notifyDataSetChanged, the grid shows the new
 * contents. It caps the grid at eight cells and recycles cell views through a tagged holder. For
 * each cell it fills name, company and rating, turns the icon path into a full URL, and asks the
 * application's shared image manager for the bitmap.
 */
package droid.app.hp.home;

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
import droid.app.hp.common.cache.img.HttpImageManager;
import droid.app.hp.repository.AppOfRepository;

import java.util.List;

public class RecommendAppGridViewFragmentAdapter extends BaseAdapter {

	private Context context;
	private List<AppOfRepository> list;
	private BitmapManager btm;
	private HttpImageManager mHttpImageManager;

	public RecommendAppGridViewFragmentAdapter(Context _context,
			List<AppOfRepository> _list) {
		this.context = _context;
		this.list = _list;
		btm = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.loading));
		// The image manager is taken from the application context, so every adapter uses the same
		// image loader.
		mHttpImageManager = ((AppContext) context.getApplicationContext())
				.getHttpImageManager();
	}

	/**
	 * Example: 20 apps give 8 cells, 5 apps give 5.
	 */
	@Override
	public int getCount() {
		// 最多显示 8 项
		return list.size() < 8 ? list.size() : 8;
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
		// Views are inflated only when no recycled view is offered; the holder is stored as the
		// tag, so findViewById runs once per view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_grid_home_recom, null);

			holder = new ViewHolder();

			holder.name = (TextView) convertView
					.findViewById(R.id.tv_gridview_name);

			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_gridview_icon);

			holder.company = (TextView) convertView
					.findViewById(R.id.tv_gridview_company);

			holder.level = (RatingBar) convertView
					.findViewById(R.id.rtbar_level);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppOfRepository app = list.get(position);

		holder.name.setText(app.getAppName());
		holder.company.setText(app.getAppCompany());
		holder.level.setRating(app.getAppLevel());

		// Spaces become %20, and any path not starting with "http" is prefixed with
		// UrlConfig.baseUrl: "img/a b.png" becomes baseUrl + "img/a%20b.png". An empty icon leaves
		// just baseUrl.
		String ico_url = "";
		if (!StringUtils.isEmpty(app.getAppIco())) {
			ico_url = app.getAppIco().replace(" ", "%20");
		}
		if (!ico_url.startsWith("http")) {
			ico_url = UrlConfig.baseUrl + ico_url;
		}

		ImageView imageView = holder.icon;
		Uri uri = null;
		// A parse failure is only logged and leaves uri null, so the cell skips image loading.
		try {
			uri = Uri.parse(ico_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (uri != null) {
			// The request names the target view; only a bitmap returned directly by this call is
			// set as the background here.
			Bitmap bitmap = mHttpImageManager
					.loadImage(new HttpImageManager.LoadRequest(uri, imageView));
			if (bitmap != null) {
				imageView.setBackgroundDrawable(new BitmapDrawable(context
						.getResources(), bitmap));
			}
		}
		return convertView;
	}

	/**
	 * Caches the four child views of one cell so recycled views skip lookups.
	 */
	class ViewHolder {
		TextView name;
		ImageView icon;
		TextView company;
		RatingBar level;
	}

}
