/*
 * Holds one menu entry's icon and title in public final fields, which only the constructor sets.
 */
package droid.app.hp.widget.quickaction;

import android.graphics.drawable.Drawable;

/**
 * 快捷菜单的一项：图标和文字
 */
public class QuickAction {
	public final Drawable mDrawable;
	public final CharSequence mTitle;

	public QuickAction(Drawable drawable, CharSequence title) {
		mDrawable = drawable;
		mTitle = title;
	}
}
