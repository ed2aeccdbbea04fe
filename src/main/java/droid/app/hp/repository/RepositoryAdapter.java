/*
 * Binds a list of repository apps to rows of a caller-chosen layout, showing name, company, added
 * state, icon and an add/open button. The list is kept by reference, so the owner changes it and
 * then calls notifyDataSetChanged. Each row's button hands its app to the listener given at
 * construction. Icons load through one BitmapManager per adapter.
 */
package droid.app.hp.repository;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.StringUtils;

import java.util.List;

/**
 * 应用仓库列表：图标、名称、公司、添加状态和添加/打开按钮
 */
public class RepositoryAdapter extends BaseAdapter {

	private Context context;
	private List<AppOfRepository> list;
	private int layoutRes;
	private OnBtnAddClickListener listener;
	private BitmapManager bitmapManager;

	public RepositoryAdapter(Context context, List<AppOfRepository> list, int layoutRes, OnBtnAddClickListener listener) {
		this.context = context;
		this.list = list;
		this.layoutRes = layoutRes;
		this.listener = listener;
		// The loading drawable is decoded once per adapter and given to the BitmapManager, rather
		// than decoded for every row.
		this.bitmapManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loading));
	}

	@Override
	public int getCount() {
		return list.size();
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
		// A recycled row is reused when the list offers one; a row is inflated only when there is
		// none.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
		}
		final AppOfRepository app = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(app.getAppName());
		((TextView) convertView.findViewById(R.id.tv_company)).setText(app.getAppCompany());
		((TextView) convertView.findViewById(R.id.tv_state)).setText(app.isAdded() ? "已添加" : "未添加");
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_ico);
		if (!StringUtils.isEmpty(app.getAppIco())) {
			// Spaces are percent-encoded first. A relative path such as "img/a b.png" becomes
			// baseUrl + "img/a%20b.png", while a value starting with "http" is used as it is.
			String url = app.getAppIco().replace(" ", "%20");
			bitmapManager.loadBitmap(url.startsWith("http") ? url : UrlConfig.baseUrl + url, icon);
		}
		ImageView add = (ImageView) convertView.findViewById(R.id.iv_add);
		// An app that is already added shows the open image, and any other app shows the add
		// image.
		add.setImageResource(app.isAdded() ? R.drawable.app_open : R.drawable.add);
		// A new listener is set on every bind, capturing the final local app. A recycled button
		// therefore reports the app now shown in its row.
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnBtnAddClick(app, v);
			}
		});
		return convertView;
	}
}
