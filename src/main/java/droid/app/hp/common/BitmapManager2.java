/*
 * Thin wrapper over one BitmapManager that can also place the image view into a row layout before
 * loading.
 */
package droid.app.hp.common;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 分享图片加载器：在BitmapManager的基础上，把图片控件加入分享的图片行
 */
public class BitmapManager2 {
	private BitmapManager manager;

	public BitmapManager2(Bitmap def) {
		manager = new BitmapManager(def);
	}

	/**
	 * 加载图片，加载中显示默认图片
	 */
	public void loadBitmap(String url, ImageView imageView) {
		manager.loadBitmap(url, imageView);
	}

	/**
	 * 把图片控件加入图片行(尚未加入时)并加载图片
	 */
	public void loadBitmap(String url, ImageView imageView, LinearLayout container) {
		// A view that already has a parent is not added again, since addView throws for such a
		// view.
		if (imageView.getParent() == null) {
			container.addView(imageView);
		}
		manager.loadBitmap(url, imageView);
	}
}
