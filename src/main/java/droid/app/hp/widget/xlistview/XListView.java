/*
 * A ListView with a pull-down refresh header and a load-more footer, both driven from
 * onTouchEvent. Moves while the first row is visible stretch the header by a damped amount, and
 * moves at the last row add up an upward pull. On release, a header taller than its full height
 * starts a refresh, and an upward pull over the threshold, or a footer click, starts loading; each
 * calls the listener once. stopRefresh and stopLoadMore clear the busy flags that block repeats.
 */
package droid.app.hp.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import droid.app.hp.R;

/**
 * WIDGET</br>
 * 
 * @filname XListView
 * 
 * @description 下拉刷新、上拉(或点击表尾)加载更多的ListView；表头占列表位置0
 * 
 * @see XListViewHeader2
 * @see XListViewFooter
 */
public class XListView extends ListView {

	/** 下拉阻尼：手指移动距离与表头增高的比例 */
	private final static float OFFSET_RADIO = 1.8f;
	/** 在底部上拉超过此距离(px)松开即加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * A value of -1 means no touch is being tracked; onTouchEvent then takes the current raw Y as
	 * its starting point.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private XListViewHeader2 mHeaderView;
	// The header reports its laid-out height only after a layout pass, so the pulled height is
	// kept here.
	private float mHeaderVisibleHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	/**
	 * Upward distance pulled at the bottom in the current gesture, in pixels and never below zero;
	 * cleared on down and on release.
	 */
	private float mFooterPull;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Header and footer are not selectable, so item clicks only reach data rows; the header
		// still takes position 0.
		mHeaderView = new XListViewHeader2(context);
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
	}

	/**
	 * 启用或禁用下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * 启用或禁用加载更多，禁用时隐藏表尾
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.show();
		} else {
			mFooterView.hide();
		}
	}

	/**
	 * 停止刷新，记录更新时间并收起表头
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setLastUpdateTime();
			mHeaderView.setState(XListViewHeader2.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * 设置表头显示的最后更新时间
	 */
	public void setRefreshTime(String time) {
		TextView timeView = (TextView) mHeaderView.findViewById(R.id.tv_header_last_update);
		timeView.setText(getContext().getString(R.string.app_list_header_refresh_last_update, time));
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// After a release mLastY is -1, so a move that arrives without a down first starts from
		// its own position, with a delta of zero.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down; for example, 36 px down adds 36 / 1.8 = 20 px
			// to the header.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The test mHeaderVisibleHeight > 0 lets an upward move shrink a header that is
			// already pulled out, and subtracting deltaY turns upward moves into positive footer
			// pull.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// 在顶部下拉：表头随手指增高
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 在底部上拉
				mFooterPull = Math.max(0, mFooterPull - deltaY);
			}
			break;
		default:
			mLastY = -1;
			if (mHeaderVisibleHeight > 0) {
				// 松开时表头完全拉出则开始刷新
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderVisibleHeight > mHeaderView.getHeaderHeight()) {
					startRefresh();
				}
				// Runs after every pull: during a refresh the header settles at no more than its
				// full height, and otherwise it collapses to 0.
				resetHeaderHeight();
			}
			// For example, two upward moves of 30 px leave mFooterPull at 60, which is over 50, so
			// loading starts; a downward move in between lowers it, floored at 0.
			if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight(mHeaderVisibleHeight + delta);
		// While a refresh runs, the header keeps its refreshing state; otherwise it shows ready
		// once taller than its full height, and normal below that.
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderVisibleHeight > mHeaderView.getHeaderHeight()
					? XListViewHeader2.STATE_READY : XListViewHeader2.STATE_NORMAL);
		}
		setSelection(0);
	}

	/**
	 * 刷新中表头保持完整高度(不超过当前高度)，否则收起
	 */
	private void resetHeaderHeight() {
		// For example, with a full height of 60 during a refresh, a header pulled to 90 settles at
		// 60, while one at 40 stays at 40.
		setHeaderHeight(mPullRefreshing ? Math.min(mHeaderVisibleHeight, mHeaderView.getHeaderHeight()) : 0);
	}

	private void setHeaderHeight(float height) {
		// Heights that would go below zero are clamped to 0, and the header view gets the value
		// truncated to whole pixels.
		mHeaderVisibleHeight = Math.max(0, height);
		mHeaderView.setVisiableHeight((int) mHeaderVisibleHeight);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader2.STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Blocks a second request while one is pending, and blocks footer clicks or pulls while
		// loading is disabled.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
