/*
 * A `WebView` that, on every touch, asks its parents not to intercept the gesture. It reports
 * whether it can scroll from its own scroll offset, range and extent, so the page keeps swipes
 * that enclosing pagers or scroll views would otherwise take.
 */
package droid.app.hp.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 在wrapcontent模式下，防止WEBVIEW与viewPager的滑动事件冲突
 *
 */
public class TouchWebView extends WebView {

	public TouchWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Asked on each event, so a parent such as a pager cannot take over the gesture while the
		// page handles it.
		requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);
	}

	// 重写这两个方法，避免与外界ScrollView冲突
	@Override
	public boolean canScrollHorizontally(int direction) {
		final int offset = computeHorizontalScrollOffset();
		// Range is content size minus visible size. With range 300, an offset of 299 returns false
		// for scrolling right, and 0 returns false for scrolling left.
		final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		if (range == 0)
			return false;
		if (direction < 0) {
			return offset > 0;
		} else {
			return offset < range - 1;
		}
	}

	@Override
	public boolean canScrollVertically(int direction) {
		final int offset = computeVerticalScrollOffset();
		final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
		if (range == 0)
			return false;
		if (direction < 0) {
			return offset > 0;
		} else {
			return offset < range - 1;
		}
	}

}
