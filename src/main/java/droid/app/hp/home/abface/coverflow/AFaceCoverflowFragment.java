/*
 * Hosts a cover flow of product images and also holds code for a banner pager whose pages and
 * indicator dots follow a product list. onCreateView inflates the layout and configures the cover
 * flow with reflections and overlapping items. loadAFaceProducts fetches products on a worker
 * thread and sends either the parsed list or the exception to handler, which appends the products
 * to productList and passes the whole list to refreshProduct. init builds the pager with one
 * placeholder page and one dot. refresh and refreshProduct then resize views, ivs and the dot row
 * to match the data, so init must run before them.
 */
package droid.app.hp.home.abface.coverflow;

import android.annotation.SuppressLint;
import android.content.Context;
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
import droid.app.hp.UrlConfig;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.childviewpager.ChildViewPager;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.home.abface.Product;
import droid.app.hp.widget.fancycoverflow.FancyCoverFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AFaceCoverflowFragment extends Fragment implements ChildViewPager.OnSingleTouchListener {

	/**
	 * Banner pages; the same list object is handed to AdvertisePageAdapter, so changes here appear
	 * after pa.notifyDataSetChanged.
	 */
	private List<View> views;
	private ChildViewPager vp;
	private PagerAdapter pa;
	private Context context;
	/**
	 * Indicator dots, kept index-aligned with views and with the children of pageIndexContent.
	 */
	private List<ImageView> ivs;
	private LinearLayout pageIndexContent;
	private ImageView iv_detail;

	/**
	 * Accumulates every product list received; each reply is appended rather than swapped in.
	 */
	private List<Product> productList = new ArrayList<Product>();

	private BitmapManager bm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_aface_coverflow, container,
				false);

		context = view.getContext();

		  FancyCoverFlow fancyCoverFlow = (FancyCoverFlow)view.findViewById(R.id.fcf);
	      fancyCoverFlow.setReflectionEnabled(true);
	      // Reflection height is 0.2 of the item, and the negative spacing of -55 makes
	      // neighbouring covers overlap.
	      fancyCoverFlow.setReflectionRatio(0.2f);
	      fancyCoverFlow.setSpacing(-55);
	      fancyCoverFlow.setAdapter(new AFaceCoverflowAdapter());

		return view;
	}

	private void loadAFaceProducts() {

		new Thread() {
			@Override
			public void run() {

				Message msg = handler.obtainMessage();
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("area", AppContext.getArea());
					paramters.put("token", AppContext.getToken());

					String result = NetTool.doPost(AppContext.getInstance()
							.getServiceBaseAddress() + "rest/client/abface/show/list",
							paramters);
					Log.d("result", "result="+result);
					// A server error payload becomes an exception with its message, so it reaches
					// the handler the same way a network failure does.
					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result)
								.getErrorMsg());
					}
				
					// Success is marked with what=1 and the parsed product list, and failure with
					// what=-1 and the exception.
					msg.obj = Product.parseList(result);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what >= 0) {
				// The whole accumulated list, not just the new reply, is passed on, so
				// refreshProduct sizes the pager to every product received so far.
				if (msg.obj instanceof List) {
					productList.addAll((List<Product>)msg.obj);
					refreshProduct(productList);
				}
			} else {
				Exception e = (Exception) msg.obj;
				UIHelper.ToastMessage(context, e.getMessage());
			}
		}
	};
	private void init(View view) {

		// A single placeholder drawable means the pager starts with one page and one dot.
		int[] ids = { R.drawable.no_pic_h };

		views = new ArrayList<View>();
		for (int i = 0; i < ids.length; i++) {
			ImageView img = new ImageView(context);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			img.setLayoutParams(lp);
			img.setImageResource(ids[i]);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(img);
		}

		pa = new AdvertisePageAdapter(views);
		vp.setAdapter(pa);

		ivs = new ArrayList<ImageView>();
		for (int i = 0; i < 1; i++) {
			ImageView iv = generatePageIndexImageView();
			if (i == 0) {
				// The first dot starts highlighted, matching the pager's initial page 0.
				iv.setBackgroundResource(R.drawable.banner_indicator_cur);
			}
			ivs.add(iv);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			lp.setMargins(3, 0, 3, 0);
			pageIndexContent.addView(ivs.get(i), lp);
		}

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pos) {
				// Highlights only the dot at the selected page and resets every other one, which
				// relies on ivs having one entry per page.
				for (int i = 0; i < ivs.size(); i++) {
					if (pos == i)
						ivs.get(pos).setBackgroundResource(
								R.drawable.banner_indicator_cur);
					if (pos != i)
						ivs.get(i).setBackgroundResource(
								R.drawable.banner_indicator);
				}
			}
		});
		vp.setOnSingleTouchListener(this);

	}

	private void refresh(List<String> list) {

		System.out.println("refresh---------->lsit.size:" + list.size());

		// length starts as the old page count. When pages are added, only the existing pages are
		// rebound below, because generateImageView already starts loading each new one.
		int length=views.size();
		
		// Example: with 1 page and 3 URLs, pages 2 and 3 are created with their dots and length
		// stays 1; with 4 pages and 2 URLs, the last two pages and dots are removed and length
		// becomes 2.
		if (list.size() > views.size()) {

			for (int i = views.size(); i < list.size(); i++) {
				ImageView img = generateImageView(list.get(i));
				views.add(img);

				ImageView iv = generatePageIndexImageView();
				ivs.add(iv);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				lp.setMargins(3, 0, 3, 0);
				pageIndexContent.addView(iv, lp);
			}

		} else if (list.size() < views.size()) {
			length = list.size();
			int offset = views.size() - list.size();
			for (int i = 0; i < offset; i++) {
				views.remove(views.size() - 1);
				ivs.remove(ivs.size() - 1);
				// Dots are removed from the end of the row so that the row stays aligned with ivs.
				pageIndexContent
						.removeViewAt(pageIndexContent.getChildCount() - 1);
			}
		}

		for (int i = 0; i < length; i++) {
			ImageView iv = (ImageView) views.get(i);
			// Each rebound page gets the placeholder background again before its new URL is
			// requested.
			iv.setBackgroundResource(R.drawable.no_pic_h);

			 String url = list.get(i);
			 // Only non-empty http or https URLs are requested, so any other entry keeps the
			 // placeholder.
			 if(!StringUtils.isEmpty(url)&&URLUtil.isNetworkUrl(url))
              {
				   bm.loadBitmap(list.get(i), iv);

              }
		}

		pa.notifyDataSetChanged();
	}
	private void refreshProduct(List<Product> list) {

		System.out.println("refresh---------->lsit.size:" + list.size());

		int length=views.size();
		
		// Resizes the same way as refresh, but each URL comes from a product's image path, with
		// UrlConfig.baseUrl prepended when the path does not start with http.
		if (list.size() > views.size()) {

			for (int i = views.size(); i < list.size(); i++) {
				
				String imageUrl = list.get(i).getImagePath();
				if(!list.get(i).getImagePath().startsWith("http")){
					imageUrl = UrlConfig.baseUrl + list.get(i).getImagePath();
				}
				
				ImageView img = generateImageView(imageUrl);
				views.add(img);

				ImageView iv = generatePageIndexImageView();
				ivs.add(iv);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				lp.setMargins(3, 0, 3, 0);
				pageIndexContent.addView(iv, lp);
			}

		} else if (list.size() < views.size()) {
			length = list.size();
			int offset = views.size() - list.size();
			for (int i = 0; i < offset; i++) {
				views.remove(views.size() - 1);
				ivs.remove(ivs.size() - 1);
				pageIndexContent
						.removeViewAt(pageIndexContent.getChildCount() - 1);
			}
		}

		for (int i = 0; i < length; i++) {
			ImageView iv = (ImageView) views.get(i);
			iv.setBackgroundResource(R.drawable.no_pic_h);

			 // A relative path such as "img/p.png" becomes UrlConfig.baseUrl + "img/p.png" before
			 // the network-URL check.
			 String url = list.get(i).getImagePath();
			 if(!list.get(i).getImagePath().startsWith("http")){
				 url = UrlConfig.baseUrl + list.get(i).getImagePath();
			 }
			 if(!StringUtils.isEmpty(url)&&URLUtil.isNetworkUrl(url))
             {
				 bm.loadBitmap(url, iv);

             }
		}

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
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		/**
		 * Pages are added to the pager by their position in the shared views list, and destroyItem
		 * removes them the same way.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(views.get(arg1));
			return views.get(arg1);
		}

	}

	@Override
	public void onSingleTouch() {
		vp.getCurrentItem();
	}

	/**
	 * Builds a page with the placeholder background and starts loading img only when it is a
	 * non-empty http or https URL.
	 */
	private ImageView generateImageView(String img) {
		ImageView iv = new ImageView(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(lp);
		iv.setBackgroundResource(R.drawable.no_pic_h);
		if(!StringUtils.isEmpty(img)&&URLUtil.isNetworkUrl(img))
        {
			bm.loadBitmap(img, iv);
       }
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}

	/**
	 * 初始化指示图片
	 */
	private ImageView generatePageIndexImageView() {
		// A dot starts in the unselected drawable, and onPageSelected switches it when its page is
		// shown.
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		imageView.setLayoutParams(lp);
		imageView.setBackgroundResource(R.drawable.banner_indicator);
		return imageView;
	}
}
