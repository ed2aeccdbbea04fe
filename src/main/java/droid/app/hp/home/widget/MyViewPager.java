/*
 * Pager that tracks which page is leftmost while scrolling and tells its adapter when that
 * changes. initFirstStep must run first: it installs the adapter and gives it a callback that
 * slides back one page when the adapter reports the current page is gone.
 */
package droid.app.hp.home.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 自定义ViewPager
 * 
 * 设置适配器
 * 
 */
public class MyViewPager extends ViewPager implements IMyView,
		ViewPager.OnPageChangeListener {

	private ArrayList<?> mDataList = null;
	private AbsMyPagerAdapter mAdapter = null;
	private int mCurPage = 0;
	private Context mContext = null;

	public final static String TAG = "MyViewPager";

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void initFirstStep(ArrayList<?> dataList, AbsMyPagerAdapter adapter) {
		this.mDataList = dataList;
		mAdapter = adapter;
		setAdapter(mAdapter);
		adapter.setOnPageNotExistedListener(new IOnPageNotExistedListener() {	
			@Override
			public void moveToLastPage() {
				// This only moves when a page exists before the current one: on page 3 it
				// smooth-scrolls to 2, and on page 0 it does nothing.
				if (getCurrentItem() - 1 >= 0) {
					setCurrentItem(getCurrentItem() - 1, true);
				}
			}
		});
	}

	public AbsMyPagerAdapter getAbsMyPagerAdapter() {
		return mAdapter;
	}

	protected int getCurrentPage() {
		return mCurPage;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		Print.d(TAG, "AAAAAA // onPageScrollStateChanged // arg0 = " + arg0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		super.onPageScrolled(arg0, arg1, arg2);
		Print.d(TAG, "AAAAAA // onPageScrolled // arg0 = " + arg0
				+ "// arg1 = " + arg1 + " // arg2 = " + arg2);

		// arg0 is the leftmost visible page, so the adapter is told only when that index changes,
		// not on every scroll frame. mCurPage starts at 0, so nothing fires until another page
		// shows.
		if (mCurPage != arg0) {
			mCurPage = arg0;

			mAdapter.notifyGridViewChange(mCurPage);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		Print.d(TAG, "AAAAAA // onPageSelected // arg0 = " + arg0);
	}

	@Override
	public View getView() {
		Print.d(TAG, "AAAAAA // getView()");
		return this;
	}

}
