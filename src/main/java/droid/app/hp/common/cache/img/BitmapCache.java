/*
 * Contract for a bitmap cache keyed by string: test for an entry, load it, store it, invalidate
 * it, or clear all entries.
 */
package droid.app.hp.common.cache.img;

import android.graphics.Bitmap;

public interface BitmapCache {
	public boolean exists(String inKey);
	public Bitmap loadData(String inKey);
	public void storeData(String inKey, Object inData);
	public void invalidate(String inKey);
	public void clear();
}
