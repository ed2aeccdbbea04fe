/*
 * Keeps bitmaps in memory behind the BitmapCache interface, using an LruCache whose budget is one
 * eighth of the VM's maximum heap in bytes. Entries are weighed by their pixel bytes, and the
 * least recently used are evicted once the total passes the budget.
 */
package droid.app.hp.common.cache.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * 内存图片缓存(LRU)，容量为最大内存的1/8；storeData接受Bitmap或图片字节数组
 */
public class BitmapMemoryCache implements BitmapCache {
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// For example, a 100x100 ARGB_8888 bitmap has 400 row bytes, so it weighs 400*100 =
			// 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public BitmapMemoryCache() {
	}

	@Override
	public boolean exists(String inKey) {
		return mCache.get(inKey) != null;
	}

	@Override
	public Bitmap loadData(String inKey) {
		return mCache.get(inKey);
	}

	@Override
	public void storeData(String inKey, Object inData) {
		Bitmap bitmap = null;
		if (inData instanceof Bitmap) {
			bitmap = (Bitmap) inData;
		} else if (inData instanceof byte[]) {
			byte[] data = (byte[]) inData;
			// If the bytes can't be decoded, the result is null and nothing is stored; inputs of
			// any other type are ignored.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		if (bitmap != null) {
			mCache.put(inKey, bitmap);
		}
	}

	@Override
	public void invalidate(String inKey) {
		mCache.remove(inKey);
	}

	@Override
	public void clear() {
		mCache.evictAll();
	}
}
