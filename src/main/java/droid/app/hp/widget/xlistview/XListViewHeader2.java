/*
 * Provides a pull-to-refresh list header whose content is inflated, measured once for its natural
 * height, and added at height 0 so it starts collapsed. The owning list grows or shrinks it
 * through setVisiableHeight while the user pulls. It moves it between normal, ready and refreshing
 * through setState, which swaps the arrow for a progress bar, rotates the arrow and changes the
 * prompt text. setLastUpdateTime stamps the current time into the last-update label.
 */
package droid.app.hp.widget.xlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import droid.app.hp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * WIDGET</br>
 * 
 * @filname XListViewHeader2
 * 
 * @description XListView表头
 * 
 * @see XListView
 *
 */
@SuppressLint("SimpleDateFormat")
public class XListViewHeader2 extends LinearLayout {
	
	/** 正常 */
	public final static int STATE_NORMAL = 0;
	/** 准备 */
	public final static int STATE_READY = 1;
	/** 刷新中 */
	public final static int STATE_REFRESHING = 2;

	private SimpleDateFormat simpleDateFormate;
	private Context context;
	private LinearLayout container;
	private ImageView arrowDown;
	private ImageView arrowUp;
	private ProgressBar progressBar;
	private TextView optionText;
	private TextView lastUpTimeText;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	/**
	 * Duration in milliseconds for both arrow rotations.
	 */
	private final int ROTATE_ANIM_DURATION = 180;

	/**
	 * Previous state. setState compares the requested state against it before overwriting it.
	 */
	private int mState = STATE_NORMAL;

	/**
	 * Natural height of the inflated content, measured once in initView and exposed through
	 * getHeaderHeight.
	 */
	private int headerHeight = 0;

	public XListViewHeader2(Context context) {
		super(context);
		this.context = context;
		simpleDateFormate = new SimpleDateFormat("MM-dd hh:mm");
		initView(context);
	}

	public XListViewHeader2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		simpleDateFormate = new SimpleDateFormat("MM-dd hh:mm");
		initView(context);
	}

	private void initView(Context context) {
		// The container starts at height 0, so the header stays collapsed until setVisiableHeight
		// grows it.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header_2, null);
		// The content is measured before it is attached, because it has no laid-out height yet;
		// the result becomes headerHeight.
		measureView(container);
		headerHeight = container.getMeasuredHeight();
		addView(container, lp);
		arrowDown = (ImageView) findViewById(R.id.iv_arrow_down);
		arrowUp = (ImageView) findViewById(R.id.iv_arrow_up);
		progressBar = (ProgressBar) findViewById(R.id.pg_header_refresh);
		optionText = (TextView) findViewById(R.id.tv_header_option);
		lastUpTimeText = (TextView) findViewById(R.id.tv_header_last_update);
		// Rotates about the image centre. fillAfter keeps the final angle, so the arrow stays
		// turned after the 180 ms animation.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
											RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
											  RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	/**
	 * @param state
	 */
	public void setState(int state) {
		// Repeating the current state does nothing, so animations are not restarted on every drag
		// update.
		if (state == mState) {
			return;
		}

		if (state == STATE_REFRESHING) { // 显示进度
			arrowDown.clearAnimation();
			arrowDown.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else { // 显示箭头图片
			arrowDown.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// Returning from READY rotates the arrow back down; returning from REFRESHING clears
			// any leftover rotation.
			if (mState == STATE_READY) {
				arrowDown.startAnimation(mRotateDownAnim);
			}
			if (mState == STATE_REFRESHING) {
				arrowDown.clearAnimation();
			}
			optionText.setText(R.string.app_list_header_refresh_down);
			break;
		case STATE_READY:
			// This guard is always true here, because the early return already filtered out READY
			// to READY.
			if (mState != STATE_READY) {
				arrowDown.clearAnimation();
				arrowDown.startAnimation(mRotateUpAnim);
				optionText.setText(R.string.app_list_header_refresh_up);
			}
			break;
		case STATE_REFRESHING:
			optionText.setText(R.string.app_list_header_refreshing);
			break;
		default:
		}
		
		// Updated last because the switch above reads the old state.
		mState = state;
	}

	/**
	 * @param height
	 */
	public void setVisiableHeight(int height) {
		// Negative heights, such as from an overshooting drag, become 0.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	/**
	 * Reads the laid-out height, which reflects setVisiableHeight only after the next layout pass.
	 */
	public int getVisiableHeight() {
		return container.getHeight();
	}

	/**
	 * @param child
	 */
	private void measureView(View child) {
		// A view inflated with a null parent may have no layout params, so a match-width,
		// wrap-height default is used instead.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly. Wrap and match, both negative constants,
		// are measured unspecified so the child reports its full content height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * 获取表头高度
	 */
	public int getHeaderHeight() {
		return headerHeight;
	}

	/**
	 * 更新最后一次更新时间
	 */
	public void setLastUpdateTime() {
		// Formats the current time as month-day hour:minute and fills the placeholder in the
		// string resource.
		lastUpTimeText.setText(context.getString(R.string.app_list_header_refresh_last_update, simpleDateFormate.format(new Date())));
	}
}
