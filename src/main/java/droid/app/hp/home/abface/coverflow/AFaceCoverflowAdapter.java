/*
 * Feeds a cover flow with a fixed set of five remote product images. Each item view is an
 * ImageView created at a density-scaled size and then reused, and its picture is fetched by a
 * BitmapManager that the adapter holds.
 */
package droid.app.hp.home.abface.coverflow;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.DensityUtil;
import droid.app.hp.common.StringUtils;
import droid.app.hp.widget.fancycoverflow.FancyCoverFlow;
import droid.app.hp.widget.fancycoverflow.FancyCoverFlowAdapter;

public class AFaceCoverflowAdapter extends FancyCoverFlowAdapter {

    private BitmapManager bm = new BitmapManager();

	//AFace图片
	private int[] images = new int[] { R.drawable.image01, R.drawable.image02,	R.drawable.image03, 
		                               R.drawable.image04, R.drawable.image05 };

	private String[] imageList = new String[]{UrlConfig.baseUrl + "rest/download/down?type=product&file=20130927034718510.png",
                               UrlConfig.baseUrl + "rest/download/down?type=product&file=20130927034725950.png",
                               UrlConfig.baseUrl + "rest/download/down?type=product&file=20130927034754760.png",
                               UrlConfig.baseUrl + "rest/download/down?type=product&file=20130927034807603.png",
                               UrlConfig.baseUrl + "rest/download/down?type=product&file=201309270348463.png"};

	@Override
	public int getCount() {
		// The item count and getItem both come from imageList, so adding a URL there adds a cover.
		return imageList.length;
	}

	@Override
	public String getItem(int i) {
		return imageList[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
		ImageView imageView = null;

		// A reused view is cast straight to ImageView, which holds because this adapter creates no
		// other view type.
		if (reuseableView != null) {
			imageView = (ImageView) reuseableView;
		} else {
			imageView = new ImageView(viewGroup.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The size is 400 by 350 dip converted to pixels for the screen density, and a new
			// view starts with the no_pic_h placeholder.
			imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(
					DensityUtil.dip2px(viewGroup.getContext(), 400), DensityUtil.dip2px(viewGroup.getContext(), 350)));
			imageView.setImageResource(R.drawable.no_pic_h);
		}

		 String url = getItem(i);
		 // Only non-empty http or https URLs are handed to the BitmapManager; any other entry
		 // leaves the view with the image it already shows.
		 if(!StringUtils.isEmpty(url)&&URLUtil.isNetworkUrl(url))
         {
			 bm.loadBitmap(url, imageView);

         }

		return imageView;
	}
}
