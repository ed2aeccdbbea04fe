/*
 * Shows a banner of promotion images in a ChildViewPager with a row of dot indicators below it.
 * The pager starts with one placeholder page and one dot. loadPromotions fetches promotions on a
 * background thread, and the handler then calls refresh to match the page and dot counts to the
 * result and load the images. The fragment's views list is the same list the pager adapter reads,
 * so refresh edits it directly and then notifies the adapter. A single tap on the pager, when
 * allowed, passes the current page's promotion to jump.
 */
package droid.app.hp.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.bean.MallPromotion;
import droid.app.hp.childviewpager.ChildViewPager;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvitisePicShowFragment extends Fragment implements
		ChildViewPager.OnSingleTouchListener {
	private final int DATA_ERROR = 1;
	private final int NET_ERROR = 2;
	private final int INIT_DATA = 3;
	private final int DATA_GOODS = 4;
	/**
	 * Values for where, passed to AppContext.loadMallPromaotion; loadGoods also maps them to
	 * "mall" or "shop".
	 */
	public static final int LOAD_HOME_AD = 1;
	public static final int LOAD_MALL_AD = 2;
	public static final int LOAD_SHOP_AD = 3;

	private Context context;
	private ChildViewPager vp;
	private PagerAdapter pa;
	private List<View> views;
	private LinearLayout pageIndexContent;
	private List<ImageView> ivs;

	/**
	 * Last loaded promotions; stays null until the first successful load, which onSingleTouch
	 * checks.
	 */
	private List<MallPromotion> list;
	private BitmapManager bm;
	private String seller;
	private int where = LOAD_HOME_AD;

	private int lastPositon;
	private PointF downPoint = new PointF();

	private String cur_Promotion = "";

	/**
	 * 主页图片广告默认允许点击
	 */
	private boolean clickAble = true;

	/**
	 * setWhere and setSeller must be called before onCreateView, because the load started there
	 * reads both fields.
	 */
	public void setWhere(int where) {
		this.where = where;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_advertise_pic_show,
				container, false);
		context = getActivity();
		bm = new BitmapManager();
		vp = (ChildViewPager) view.findViewById(R.id.vp_advertise);

		pageIndexContent = (LinearLayout) view
				.findViewById(R.id.ll_advertise_page_index);

		init(view);
		loadPromotions();
		return view;
	}

	/**
	 * Sets up one placeholder page and one red dot so the banner is not empty before the data
	 * arrives.
	 */
	private void init(View view) {
		views = new ArrayList<View>();
		/* 向viewpager注册图片 */
		for (int i = 0; i < 1; i++) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setImageResource(R.drawable.loading);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(iv);
		}

		// The adapter keeps a reference to views, so refresh can change pages by editing this
		// list.
		pa = new AdvertisePageAdapter(views);
		vp.setAdapter(pa);

		ivs = new ArrayList<ImageView>();
		for (int i = 0; i < 1; i++) {
			ImageView iv = generatePageIndexImageView();
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.banner_dot_red);
			}
			ivs.add(iv);
			pageIndexContent.addView(ivs.get(i));
		}

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Makes the dot at the selected position red and the rest plain; dots and pages
				// share indexes.
				for (int i = 0; i < ivs.size(); i++) {
					if (position == i) {
						ivs.get(position).setBackgroundResource(
								R.drawable.banner_dot_red);
					}
					if (position != i) {
						ivs.get(i).setBackgroundResource(R.drawable.page_indicator);
					}
				}
			}
		});
		vp.setOnSingleTouchListener(this);
	}

	/**
	 * Makes pages and dots equal to list.size(), then loads images into the first length pages.
	 * For example, with 1 placeholder and 3 promotions, pages 1 and 2 are added and load their
	 * images in generateImageView, and the loop loads only page 0. With 3 pages and 1 promotion,
	 * the last 2 pages and dots are removed, and length becomes 1.
	 */
	private void refresh(List<MallPromotion> list) {
		int length = views.size();
		if (list.size() > views.size()) {
			for (int i = views.size(); i < list.size(); ++i) {
				views.add(generateImageView(list.get(i)));
				ImageView iv = generatePageIndexImageView();
				ivs.add(iv);
				pageIndexContent.addView(iv);
			}
		} else if (list.size() < views.size()) {
			length = list.size();
			int index = views.size() - list.size();
			for (int i = 0; i < index; i++) {
				views.remove(views.size() - 1);
				ivs.remove(ivs.size() - 1);
				pageIndexContent.removeViewAt(pageIndexContent.getChildCount()
						- 1);
			}
		}

		// Only http/https image URLs are fetched; other pages keep whatever image they already
		// show.
		for (int i = 0; i < length; ++i) {
			String url = list.get(i).getImg();
			if (!StringUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
				bm.loadBitmap(url, (ImageView) views.get(i));
			}
		}
		pa.notifyDataSetChanged();
	}

	/**
	 * Runs on the thread that created the fragment, so refresh and the toast touch views on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == INIT_DATA) {
				list = (List<MallPromotion>) msg.obj;
				Log.d(",,,,,,,,,", "list.size" + list.size());
				// An empty result leaves the placeholder page as it is.
				if (list == null || list.size() == 0) {
					return;
				}
				refresh(list);
			} else if (msg.what == NET_ERROR) {
				UIHelper.ToastMessage(context, "获取数据异常");
			}
		}
	};

	/**
	 * Sends INIT_DATA with the list or NET_ERROR with the exception; where and seller are read at
	 * run time on the worker thread.
	 */
	private void loadPromotions() {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					List<MallPromotion> list = AppContext.loadMallPromaotion(
							where, AppContext.getUserAccount(), seller);
					msg.obj = list;
					msg.what = INIT_DATA;
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = e;
					msg.what = NET_ERROR;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private ImageView generateImageView(MallPromotion promotion) {
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		iv.setImageResource(R.drawable.loading);
		if (promotion != null && !StringUtils.isEmpty(promotion.getImg())
				&& URLUtil.isNetworkUrl(promotion.getImg())) {
			bm.loadBitmap(promotion.getImg(), iv);
		}
		iv.setScaleType(ImageView.ScaleType.FIT_XY);

		return iv;
	}

	

	/**
	 * Dot view with 5px side margins; new dots start plain and turn red only on page selection.
	 */
	private ImageView generatePageIndexImageView() {
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 0, 5, 0);
		imageView.setLayoutParams(lp);
		imageView.setBackgroundResource(R.drawable.page_indicator);
		return imageView;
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
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(views.get(position));
			return views.get(position);
		}
	}

	/**
	 * Records the tapped promotion's id in cur_Promotion.
	 */
	private void jump(MallPromotion promotion) {
		cur_Promotion = promotion.getPromotionId();
		promotion.getActionTo();
	}

	/**
	 * Builds the query map: id, page number, page size, empty keywords, and where as "shop" for
	 * LOAD_SHOP_AD or "mall" otherwise.
	 */
	private void loadGoods(final String promotionId, final int pageNo,
			final int pageSize) {
		final Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("id", promotionId);
		paramters.put("pageNo", String.valueOf(pageNo));
		paramters.put("pageSize", String.valueOf(pageSize));
		paramters.put("keywords", "");
		String CataPromotion = "mall";
		if (where == LOAD_MALL_AD) {
			CataPromotion = "mall";
		} else if (where == LOAD_SHOP_AD) {
			CataPromotion = "shop";
		}
		paramters.put("where", CataPromotion);

		new Thread() {
			public void run() {
				// The message keeps its default what of 0, which matches neither INIT_DATA nor
				// NET_ERROR, so the handler does nothing with it.
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onSingleTouch() {
		// 广告数据尚未加载时忽略点击
		if (clickAble && list != null && vp.getCurrentItem() < list.size()) {
			jump(list.get(vp.getCurrentItem()));
		}
	}

	/**
	 * When false, onSingleTouch ignores taps on the banner.
	 */
	public void setClickAble(boolean clickAble) {
		this.clickAble = clickAble;
	}

	public boolean isClickAble() {
		return clickAble;
	}
}
