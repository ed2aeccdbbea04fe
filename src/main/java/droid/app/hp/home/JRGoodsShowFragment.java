/*
 * Fragment showing a swipeable banner of images in a ChildViewPager with one dot indicator per
 * page. onCreateView builds the URL list, init sets up a single placeholder page, its indicator
 * and the listeners, then refresh grows or shrinks the pages and indicators to match the list and
 * starts bitmap loads. The pager adapter holds the same views list that refresh edits, so
 * notifyDataSetChanged is how edits reach the pager. A single tap opens JRPicShowAct with the
 * full-size image for the current page.
 */
package droid.app.hp.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.childviewpager.ChildViewPager;
import droid.app.hp.childviewpager.ChildViewPager.OnSingleTouchListener;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class JRGoodsShowFragment extends Fragment implements OnSingleTouchListener {
	private Context context;
	private List<View> views;
	private List<ImageView> ivs;
	private ChildViewPager vp;
	private PagerAdapter pa;
	private LinearLayout pageIndexContent;
	private List<String> list;
	private BitmapManager bm;

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public JRGoodsShowFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_goods_pic_show, container, false);
		context = view.getContext();
		this.bm = new BitmapManager();
		this.vp = (ChildViewPager) view.findViewById(R.id.vp_advertise);
		this.pageIndexContent = (LinearLayout) view.findViewById(R.id.ll_advertise_page_index);

		// The list is rebuilt here with two fixed banner URLs, replacing any value given earlier
		// through setList.
		list = new LinkedList<String>();
		list.add(UrlConfig.baseUrl + "img/banner.png");
		list.add(UrlConfig.baseUrl + "img/banner.png");

		init(view);

		if (list != null && list.size() > 0)
			refresh(list);

		return view;
	}

	private void init(View view) {
		views = new ArrayList<View>();
		// One placeholder id gives one starting page and one indicator; refresh adds or removes
		// pages from this base.
		int[] ids = new int[] { R.drawable.no_pic_h };
		for (int i = 0; i < ids.length; i++) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			iv.setImageResource(ids[i]);
			iv.setScaleType(ScaleType.FIT_XY);
			views.add(iv);
		}

		pa = new AdvertisePageAdapter(views);
		vp.setAdapter(pa);
		ivs = new ArrayList<ImageView>();
		for (int i = 0; i < ids.length; i++) {
			ImageView iv = generatePageIndexImageView();
			// Only the first indicator starts highlighted, matching the pager's initial page.
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.banner_indicator_cur);
			}

			ivs.add(iv);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
			params.setMargins(3, 0, 3, 0);
			pageIndexContent.addView(ivs.get(i), params);
		}
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every dot is reset to the plain indicator except the one at the selected
				// position, which gets the current-page background.
				for (int i = 0; i < ivs.size(); i++) {
					if (position == i) {
						ivs.get(position).setBackgroundResource(R.drawable.banner_indicator_cur);
					}
					if (position != i) {
						ivs.get(i).setBackgroundResource(R.drawable.banner_indicator);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		vp.setOnSingleTouchListener(this);
	}

	private void refresh(List<String> list) {
		System.out.println("refresh---------->lsit.size:" + list.size());
		// size is how many existing views get reloaded below. When growing, it stays at the old
		// count because the new views already start their load in generateImageView.
		int size = views.size();
		// Example: one placeholder view and two URLs add one page for list[1] and one dot, then
		// the loop below reloads only view 0 with list[0].
		if (list.size() > views.size()) {
			for (int i = views.size(); i < list.size(); i++) {
				ImageView img = generateImageView(list.get(i));
				views.add(img);

				ImageView iv = generatePageIndexImageView();
				ivs.add(iv);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
				params.setMargins(3, 0, 3, 0);
				pageIndexContent.addView(iv, params);
			}
		} else if (list.size() < views.size()) {
			// Shrinking removes pages and dots from the end, so with three views and one URL two
			// are dropped and only view 0 is reloaded.
			size = list.size();
			int dif = views.size() - list.size();
			for (int i = 0; i < dif; i++) {
				views.remove(views.size() - 1);
				ivs.remove(ivs.size() - 1);
				pageIndexContent.removeViewAt(pageIndexContent.getChildCount() - 1);
			}
		}

		// Each reloaded view shows the placeholder until its bitmap arrives; entries that are
		// empty or not network URLs keep the placeholder.
		for (int i = 0; i < size; i++) {
			ImageView iv = (ImageView) views.get(i);
			iv.setBackgroundResource(R.drawable.no_pic_h);
			String url = list.get(i);
			if (!StringUtils.isEmpty(url) && URLUtil.isNetworkUrl(url))
				bm.loadBitmap(list.get(i), iv);
		}

		// The adapter shares the views list object, so this tells the pager that pages were added
		// or removed.
		pa.notifyDataSetChanged();
	}

	private class AdvertisePageAdapter extends PagerAdapter {
		private List<View> views;

		public AdvertisePageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check works because instantiateItem returns the page view itself as the
			// key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}

	@Override
	public void onSingleTouch() {
		int pos = vp.getCurrentItem();
		Intent intent = new Intent(context, JRPicShowAct.class);
		// Every "banner" in the current page's URL becomes "banner_full", so baseUrl +
		// "img/banner.png" is sent as baseUrl + "img/banner_full.png" under the "image" extra read
		// by JRPicShowAct.
		intent.putExtra("image", list.get(pos).replace("banner", "banner_full"));
		startActivity(intent);
	}

	private ImageView generateImageView(String img) {
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		iv.setBackgroundResource(R.drawable.no_pic_h);
		if (!StringUtils.isEmpty(img) && URLUtil.isNetworkUrl(img))
			bm.loadBitmap(img, iv);
		iv.setScaleType(ScaleType.FIT_XY);
		return iv;
	}

	private ImageView generatePageIndexImageView() {
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		imageView.setLayoutParams(params);
		imageView.setBackgroundResource(R.drawable.banner_indicator);
		return imageView;
	}
}
