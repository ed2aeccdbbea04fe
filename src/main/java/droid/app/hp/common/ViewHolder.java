/*
 * Keeps each row view's child views in a SparseArray stored as that view's tag, so findViewById
 * runs only once per id for each row view; the tag must hold nothing else, or the cast fails.
 */
package droid.app.hp.common;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的子视图缓存：按id保存在convertView的tag里
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
