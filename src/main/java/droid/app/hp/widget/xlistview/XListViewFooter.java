/*
 * Footer row for XListView: a view inflated from xlistview_footer whose hint text and progress bar
 * switch between a loading look and an idle look. hide and show toggle only the inflated content,
 * so the footer itself stays in the list.
 */
package droid.app.hp.widget.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import droid.app.hp.R;

/**
 * WIDGET</br>
 * 
 * @filname XListViewFooter
 * 
 * @description XListView表尾：“查看更多”/“正在加载...”
 * 
 * @see XListView
 */
public class XListViewFooter extends LinearLayout {

	/** 正常 */
	public final static int STATE_NORMAL = 0;
	/** 加载中 */
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private ProgressBar mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		mContentView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mProgressBar = (ProgressBar) mContentView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) mContentView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * Any value other than STATE_LOADING, including undefined ones, shows the idle hint and
	 * removes the progress bar.
	 */
	public void setState(int state) {
		if (state == STATE_LOADING) {
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setText("正在加载...");
		} else {
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText("查看更多");
		}
	}

	/**
	 * 隐藏表尾内容，表尾高度为0
	 */
	public void hide() {
		// GONE rather than INVISIBLE, so the content takes up no space.
		mContentView.setVisibility(View.GONE);
	}

	public void show() {
		mContentView.setVisibility(View.VISIBLE);
	}
}
