/*
 * Shows a separate pinned view once the second child of its RelativeLayout content scrolls up to
 * where the first child sat at first layout, and hides it again below that point, telling a
 * listener each time. The content child must be a RelativeLayout with at least two children.
 * setNeedStopView and setStopHeaderListener must both be called before scrolling starts.
 */
package droid.app.hp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class StopHeaderScrollView extends ScrollView {

	private View view1, view2;
	private RelativeLayout relativeLayout;
	/**
	 * Screen y of the first child, recorded at first layout; -1 means not yet recorded.
	 */
	private int y1 = -1;

	private View needStopView;

	public StopHeaderScrollView(Context context) {
		super(context);
	}

	public StopHeaderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		relativeLayout = (RelativeLayout) getChildAt(0);
		view2 = relativeLayout.getChildAt(1);
		view1 = relativeLayout.getChildAt(0);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		int l[] = new int[2];
		view2.getLocationOnScreen(l);
		// For example, with y1 = 200, the pinned view shows once the second child's top reaches y
		// = 200 or above.
		if (l[1] <= y1) {
			stopHeaderListener.show();
			needStopView.setVisibility(View.VISIBLE);
		} else {
			needStopView.setVisibility(View.GONE);
			stopHeaderListener.hide();
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int k[] = new int[2];
		view1.getLocationOnScreen(k);
		// Recorded only once, so later layouts do not move the anchor.
		if (y1 == -1) {
			y1 = k[1];
		}
	}

	private StopHeaderListener stopHeaderListener;

	public void setNeedStopView(View needStopView) {
		this.needStopView = needStopView;
	}

	public boolean needStopViewVisible() {
		return this.needStopView.getVisibility() == View.VISIBLE;
	}

	public void setStopHeaderListener(StopHeaderListener stopHeaderListener) {
		this.stopHeaderListener = stopHeaderListener;
	}

	public interface StopHeaderListener {
		public void show();

		public void hide();
	}

}
