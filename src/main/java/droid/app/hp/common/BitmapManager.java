/*
 * Loads network images into ImageViews. A hit in the shared, byte-sized LRU cache is shown at
 * once. On a miss the default image is shown and queueJob starts at most one background download
 * per address. That thread caches the result and posts it to a main-looper Handler, which sets it
 * on each view whose latest requested address still matches.
 */
package droid.app.hp.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 网络图片加载器：内存缓存，加载中显示默认图片，子线程下载后在主线程显示
 */
public class BitmapManager {

	/** 所有实例共用的内存缓存，按图片字节数计算容量 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts bytes so that the one-eighth-of-heap limit is a byte budget, e.g. a 100x100
			// ARGB_8888 bitmap has 400 row bytes × 100 rows = 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** 每个ImageView当前要显示的地址；下载完成时地址已变的ImageView不再设置 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/** 正在下载的地址，同一地址只下载一次 */
	private final Set<String> loading = new HashSet<String>();
	private Bitmap defaultBmp;

	public BitmapManager() {
	}

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	/**
	 * 加载图片：缓存中有则直接显示，否则先显示默认图片(无默认图片时保留原图)再从网络下载
	 */
	public void loadBitmap(String url, ImageView imageView) {
		if (StringUtils.isEmpty(url)) {
			if (defaultBmp != null) {
				imageView.setImageBitmap(defaultBmp);
			}
			return;
		}
		// Recorded before the cache check, so a download still running for this view's older
		// address no longer lands on it.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (defaultBmp != null) {
			imageView.setImageBitmap(defaultBmp);
		}
		queueJob(url);
	}

	private void queueJob(final String url) {
		// add returns false when the address is already loading, so repeated requests share one
		// download; views registered in the meantime get the result through imageViews.
		if (!loading.add(url)) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Removed even when the download failed, so a later loadBitmap can try the address
				// again.
				loading.remove(url);
				Bitmap bmp = (Bitmap) msg.obj;
				if (bmp == null) {
					return;
				}
				// Iterating a synchronizedMap's entry set needs its lock held.
				synchronized (imageViews) {
					for (Map.Entry<ImageView, String> entry : imageViews.entrySet()) {
						if (url.equals(entry.getValue())) {
							entry.getKey().setImageBitmap(bmp);
						}
					}
				}
			}
		};
		new Thread() {
			public void run() {
				Bitmap bmp = downloadBitmap(url);
				if (bmp != null) {
					cache.put(url, bmp);
				}
				// A null result is still posted, so the handler clears the loading mark.
				handler.sendMessage(handler.obtainMessage(0, bmp));
			}
		}.start();
	}

	/** 下载图片，失败时返回null */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
