/*
 * Grid that lays out every row at full height and reports taps by their position in a larger list.
 * initFirstStep stores the data list, both callbacks, the start offset and a parent view, and it
 * must run before setAdapter, which passes that list and offset on to the adapter. Clicks and long
 * clicks add the offset to the cell position before calling the callbacks.
 */
package droid.app.hp.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 自定义GridView
 * 
 * 高度永远能撑开
 * 
 */
public class MyGridView extends GridView implements IMyView {

	private IOnItemClickListener mIOnItemClickListener = null;
	private IOnItemLongClickListener mIOnItemLongClickListener = null;

	private ArrayList<?> mDataList;
	private AbsMyGridViewAdapter mAbsMyGridViewAdapter = null;

	private Context mContext = null;

	private View mParent = null;

	public static final String TAG = "MyGridView";

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	private int mStartPos;

	public void initFirstStep(ArrayList<?> dataList, IOnItemClickListener mIOnItemClickListener, 
			IOnItemLongClickListener mIOnItemLongClickListener,
			int startPos, View parent) {
		this.mDataList = dataList;
		this.mIOnItemClickListener = mIOnItemClickListener;
		this.mIOnItemLongClickListener = mIOnItemLongClickListener;
		mStartPos = startPos;
		mParent = parent;
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The offset turns a cell position into a list index: a grid starting at 8 reports
				// its third cell (arg2 = 2) as 10.
				MyGridView.this.mIOnItemClickListener.onItemClick(mStartPos+ arg2);
			}
		});
		
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback's result tells the framework whether the long press was consumed.
				return MyGridView.this.mIOnItemLongClickListener.onItemLongClick(mStartPos+ position);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any adapter other than an AbsMyGridViewAdapter throws ClassCastException here.
		this.mAbsMyGridViewAdapter = (AbsMyGridViewAdapter) adapter;
		mAbsMyGridViewAdapter.initFirstStep(mDataList,mStartPos);
		super.setAdapter(mAbsMyGridViewAdapter);
	}

	public AbsMyGridViewAdapter getAbsMyGridViewAdapter() {
		return mAbsMyGridViewAdapter;
	}

	public View getViewParent() {
		if (mParent == null) {
			// This only logs; null is still returned.
			Print.e(TAG, " no parent View");
		}
		return mParent;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so MAX_VALUE >> 2 is the largest size
		// that fits; with AT_MOST the grid takes the height of all its rows and shows every row
		// instead of scrolling.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
