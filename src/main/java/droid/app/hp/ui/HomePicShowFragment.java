/*
 * Shows a swipeable banner of images with a row of page dots under it. onCreateView builds one
 * placeholder page and one dot in init, then, if setList already supplied URLs, calls refresh to
 * grow or shrink the pages and dots to the list's size and load each network URL through
 * BitmapManager. The pager adapter holds the same views list that refresh edits, so
 * notifyDataSetChanged picks up the new page count. A page-change listener keeps one dot
 * highlighted for the visible page.
 */
package droid.app.hp.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import droid.app.hp.R;
import droid.app.hp.childviewpager.ChildViewPager;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomePicShowFragment extends Fragment {

	private ChildViewPager vp;

	private List<ImageView> ivs;

	private List<View> views;

	private PagerAdapter pa;

	private BitmapManager bm;

	private LinearLayout pageIndexContent;

	private List<String> list;

	private Context context;

	public List<String> getList() {
		return list;
	}

	/**
	 * Only stores the list; it is shown only if set before onCreateView runs, since nothing here
	 * calls refresh afterwards.
	 */
	public void setList(List<String> list) {
		Log.d("setList", "setList");
		this.list = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods_pic_show,
				container, false);

		context = view.getContext();
		bm = new BitmapManager();

		vp = (ChildViewPager) view.findViewById(R.id.vp_advertise);
		pageIndexContent = (LinearLayout) view
				.findViewById(R.id.ll_advertise_page_index);
		init(view);
		Log.d("GoodsPicShowFragment--",
				"list != null && list.size() > 0" + (list != null && list.size() > 0));
		if (list != null && list.size() > 0)
			refresh(list);
		return view;
	}

	private void init(View view) {
		views = new ArrayList<View>();
		// A single placeholder page with a default drawable, so the pager has something to show
		// before any URLs arrive.
		int[] ids = { R.drawable.no_pic_h };
		for (int i = 0; i < 1; i++) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setImageResource(ids[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(iv);
		}
		pa = new AdvertisePageAdapter(views);
		vp.setAdapter(pa);

		ivs = new ArrayList<ImageView>();
		for (int i = 0; i < 1; i++) {
			ImageView iv = generatePageIndexImageView();
			// The first dot starts as the current one to match page 0.
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.banner_indicator_cur);
			}
			ivs.add(iv);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(3, 0, 3, 0);
			pageIndexContent.addView(ivs.get(i), lp);
		}

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each dot is set to either the current or the plain drawable, so only the dot at
				// position ends up highlighted.
				for (int i = 0; i < ivs.size(); i++) {
					if (position == i) {
						((ImageView) ivs.get(position))
								.setBackgroundResource(R.drawable.banner_indicator_cur);
					}
					if (position != i) {
						((ImageView) ivs.get(i))
								.setBackgroundResource(R.drawable.banner_indicator);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void refresh(List<String> list) {
		System.out.println("refresh---------->lsit.size:" + list.size());
		// length counts the existing views to reuse; views added in the growing branch load their
		// image in generateImageView and are not revisited by the final loop.
		int length = views.size();
		// For example, with one placeholder and three URLs, indices 1 and 2 get new image views
		// and dots, and the final loop resets and loads only index 0.
		if (list.size() > views.size()) { // add views and ivs
			for (int i = views.size(); i < list.size(); i++) {
				views.add(generateImageView(list.get(i)));

				ImageView iv = generatePageIndexImageView();
				ivs.add(iv);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				lp.setMargins(3, 0, 3, 0);
				pageIndexContent.addView(iv, lp);
			}

		} else if (list.size() < views.size()) { // remove views and ivs
			// For example, with three views and one URL, the last two views, dots and dot children
			// are removed from the end and length becomes 1.
			length = list.size();
			for (int i = 0, l = views.size() - list.size(); i < l; i++) {
				views.remove(views.size() - 1);
				ivs.remove(ivs.size() - 1);
				pageIndexContent.removeViewAt(pageIndexContent.getChildCount() - 1);
			}
		}
		for (int i = 0; i < length; i++) {
			ImageView iv = (ImageView) views.get(i);
			// The placeholder background is restored first so an earlier image does not stay when
			// the URL is empty or not a network URL.
			iv.setBackgroundResource(R.drawable.no_pic_h);
			String url = list.get(i);
			if (!StringUtils.isEmpty(url) && URLUtil.isNetworkUrl(url))
				bm.loadBitmap(list.get(i), iv);
		}
		// The adapter shares the views list, so this call reflects the pages just added or
		// removed.
		pa.notifyDataSetChanged();
	}

	private class AdvertisePageAdapter extends PagerAdapter {
		private List<View> views;

		public AdvertisePageAdapter(List<View> views) {
			// Keeps the fragment's list reference itself, so edits made in refresh change
			// getCount.
			this.views = views;
		}

		public int getCount() {
			return views.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(views.get(position));
			return views.get(position);
		}
	}

	/**
	 * Starts from the placeholder background and loads the bitmap only for a non-empty network
	 * URL.
	 */
	private ImageView generateImageView(String img) {
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		iv.setBackgroundResource(R.drawable.no_pic_h);
		if (!StringUtils.isEmpty(img) && URLUtil.isNetworkUrl(img))
			bm.loadBitmap(img, iv);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}

	private ImageView generatePageIndexImageView() {
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		imageView.setLayoutParams(lp);
		imageView.setBackgroundResource(R.drawable.banner_indicator);
		return imageView;
	}
}
