/*
 * A TextView that flips a pressed flag on each click before the normal click handling runs. A
 * click listener therefore already sees the new state through isPress.
 */
package droid.app.hp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可选中的菜单文字：每次点击切换选中状态
 */
public class MapTextView extends TextView {
	private boolean press;

	public MapTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		press = !press;
		return super.performClick();
	}

	public boolean isPress() {
		return press;
	}
}
