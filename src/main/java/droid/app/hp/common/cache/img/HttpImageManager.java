/*
 * Loads images by URI through a BitmapCache and downloads missing ones on a new thread with
 * BitmapManager.downloadBitmap. loadImage records each ImageView's latest requested key, returns a
 * cached bitmap at once, and otherwise starts at most one download per key. When the download
 * ends, a main-looper Handler sets the bitmap as the background of every ImageView still mapped to
 * that key.
 */
package droid.app.hp.common.cache.img;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import droid.app.hp.common.BitmapManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 网络图片管理：先查缓存，未缓存时在子线程下载，下载完成后设为ImageView的背景
 */
public class HttpImageManager {

	/**
	 * 加载请求：图片地址及要显示图片的控件
	 */
	public static class LoadRequest {
		private final Uri mUri;
		private final ImageView mImageView;

		public LoadRequest(Uri uri, ImageView imageView) {
			mUri = uri;
			mImageView = imageView;
		}
	}

	private final BitmapCache mCache;
	/** 每个ImageView最后一次请求的地址；下载完成时地址已变的控件不再设置 */
	private final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/** 正在下载的地址，同一地址只下载一次 */
	private final Set<String> mLoading = new HashSet<String>();

	public HttpImageManager(BitmapCache cache) {
		mCache = cache;
	}

	/**
	 * 加载图片：已缓存时返回图片；否则返回null，下载完成后设为请求中ImageView的背景
	 */
	public Bitmap loadImage(LoadRequest request) {
		final String key = request.mUri.toString();
		if (request.mImageView != null) {
			mImageViews.put(request.mImageView, key);
		}
		Bitmap bitmap = mCache.loadData(key);
		if (bitmap != null) {
			return bitmap;
		}
		// add returns false while a download for this key is running, so a second request only
		// records its view and waits for that download.
		if (!mLoading.add(key)) {
			return null;
		}
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The key is cleared even when the download failed, so a later request retries it.
				mLoading.remove(key);
				Bitmap bmp = (Bitmap) msg.obj;
				if (bmp == null) {
					return;
				}
				// Iterating a synchronizedMap requires holding its lock, because put from
				// loadImage may run at the same time.
				synchronized (mImageViews) {
					for (Map.Entry<ImageView, String> entry : mImageViews.entrySet()) {
						if (key.equals(entry.getValue())) {
							ImageView iv = entry.getKey();
							iv.setBackgroundDrawable(new BitmapDrawable(iv.getResources(), bmp));
						}
					}
				}
			}
		};
		new Thread() {
			public void run() {
				Bitmap bmp = BitmapManager.downloadBitmap(key);
				if (bmp != null) {
					mCache.storeData(key, bmp);
				}
				handler.sendMessage(handler.obtainMessage(0, bmp));
			}
		}.start();
		return null;
	}
}
