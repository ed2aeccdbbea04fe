/*
 * Pager for use inside a scrolling parent. Each press stops the parent from intercepting, and a
 * release close to the press point reports a tap to the listener.
 */
package droid.app.hp.childviewpager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在可滚动父控件中的ViewPager：按下后不让父控件截走滑动，手指在原处抬起时通知单击
 */
public class ChildViewPager extends ViewPager {
	/** 抬起点离按下点不超过此距离(px)即为单击 */
	private static final int TOUCH_SLOP = 10;

	private PointF down = new PointF();
	private OnSingleTouchListener onSingleTouchListener;

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			down.set(ev.getX(), ev.getY());
			// Requested on every press, so the drag that follows stays with this pager instead of
			// being taken by the parent.
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (ev.getAction() == MotionEvent.ACTION_UP && onSingleTouchListener != null
				&& Math.abs(ev.getX() - down.x) <= TOUCH_SLOP && Math.abs(ev.getY() - down.y) <= TOUCH_SLOP) {
			// E.g. down at (100,50) and up at (108,55): both offsets are within 10 px, so this
			// counts as a tap. The event still goes on to super for paging.
			onSingleTouchListener.onSingleTouch();
		}
		return super.onTouchEvent(ev);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
