/*
 * Vertical LinearLayout that wraps a child view with id lv, adding a hidden header text above it
 * and a hidden footer text below it. A drag of more than PULL_DELTA pixels is taken from the child
 * when it goes down while the child cannot scroll up, or up while it cannot scroll down. Releasing
 * then shows the header or footer text and calls the matching listener. Callers hide the text
 * again with onHeaderRefreshComplete or onFooterRefreshComplete when their work is done.
 */
package droid.app.hp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import droid.app.hp.R;

/**
 * 下拉刷新、上拉加载更多的容器：包住id为lv的列表，列表在顶部时下拉、在底部时上拉超过一定距离松开即触发
 */
public class PullToRefreshView extends LinearLayout {

	/** 下拉或上拉超过此距离(px)松开即刷新 */
	private static final int PULL_DELTA = 50;

	private TextView header, footer;
	private View list;
	private float downY;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// header and footer are only created here; they become children in onFinishInflate, after
		// the inflated child exists.
		header = state(context);
		footer = state(context);
	}

	private static TextView state(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 8, 0, 8);
		tv.setVisibility(GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child with id lv must exist, because pulled() queries it on every move and release.
		list = findViewById(R.id.lv);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true once a pull passes the threshold sends the rest of this gesture to
			// onTouchEvent instead of the child.
			return pulled(ev.getY() - downY) != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			int pulled = pulled(ev.getY() - downY);
			if (pulled > 0) {
				headerRefreshing();
			} else if (pulled < 0 && footerListener != null) {
				footer.setText("正在加载...");
				footer.setVisibility(VISIBLE);
				footerListener.onFooterRefresh(this);
			}
		}
		return true;
	}

	/** 1: pulled down at the list's top; -1: pulled up at its end; 0: neither. */
	private int pulled(float dy) {
		// canScrollVertically(-1) is false when the list is already at its top; 1 tests the bottom
		// the same way.
		if (dy > PULL_DELTA && !list.canScrollVertically(-1)) {
			return 1;
		}
		return dy < -PULL_DELTA && !list.canScrollVertically(1) ? -1 : 0;
	}

	/** 显示正在刷新并通知刷新 */
	public void headerRefreshing() {
		header.setText(R.string.app_list_header_refreshing);
		header.setVisibility(VISIBLE);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		header.setVisibility(GONE);
	}

	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		header.setText(getContext().getString(R.string.app_list_header_refresh_last_update, lastUpdated));
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}
}
