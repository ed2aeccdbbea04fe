/*
 * Pages one shared data list through a ViewPager in chunks of eight, each page being a MyGridView
 * that the subclass builds with getView(list, startPos). Pages are created on first instantiation
 * and then kept in mGridViewList, since destroyItem removes nothing; later instantiations only
 * refresh the cached page's adapter. The host reports the visible page through
 * notifyGridViewChange. The change and removal notifications use that mCurPage to refresh only
 * nearby pages, and ask the IOnPageNotExistedListener to move back when the current page has been
 * emptied.
 */
package droid.app.hp.home.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 实现当层级越来越多时也能使用的方案  --- 
 * 我们把gridview当作数据来处理,这样解决了瓶颈,不过
 * 这个方式实施起来可能就有很多问题!!!
 *
 */

public abstract class AbsMyPagerAdapter extends PagerAdapter {

	/**
	 * startPos is the page index times NUM_PER_PAGE, e.g. page 2 starts at item 16.
	 */
	public abstract MyGridView getView(ArrayList<?> list, int startPos);
	public static final String TAG = "AbsMyPagerAdapter";
	private int mPageTotal = 0;
	private int mViewTotal = 0;
	private int mCurPage = 0;
	private View mContainerView = null;
	private ArrayList<MyGridView> mGridViewList;
	private ArrayList<?> mDataList;
	private Context mContext = null;
	private IOnItemClickListener mIOnItemClickListener = null;
	private IOnItemLongClickListener mIOnItemLongClickListener = null;
	private IOnPageNotExistedListener mIOnPageNotExistedListener = null;
	public static final int NUM_PER_PAGE = 8;
	public AbsMyPagerAdapter(Context context, ArrayList<?> dataList, IOnItemClickListener onItemClickListener, IOnItemLongClickListener onItemLongClickListener) {
		mContext = context;
		mDataList = dataList;
		mIOnItemClickListener = onItemClickListener;
		mIOnItemLongClickListener = onItemLongClickListener;
		Print.d(TAG, "######## AbsMyPagerAdapter #########");
		mGridViewList = new ArrayList<MyGridView>();

	}
	public void setOnPageNotExistedListener(IOnPageNotExistedListener onPageNotExistedListener) {
		mIOnPageNotExistedListener = onPageNotExistedListener;
	}

	@Override
	public int getCount() {
		Print.d(TAG, "AAAAAA // getCount() //mPageTotal = " + mPageTotal);
		// Recomputed from the data size on every call, e.g. 17 items give 3 pages; the log above
		// shows the previous value.
		mPageTotal = getGridViewPos(mDataList.size());
		return mPageTotal;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return (arg0 == (View)arg1);
	}

	/**
	 * 页面保持缓存，这里只打印日志，不移除视图
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Nothing is removed, so each page view stays attached to the pager and is returned again
		// by instantiateItem.
		Print.d(TAG, "AAAAAA // destroyItem()");
		Print.d(TAG, "+++++ destroyItem ++++++ container = " + container);
	}

	/**
	 * 在view滑到指定的位置时，产生对应的view
	 * @param container -- 页面所在的viewpager
	 * @param position -- 实例化页面位置
	 * @return 返回key值
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		mContainerView = container;
		Print.w(TAG, "instantiateItem   mGridViewList.size = " + mGridViewList.size() + "//position = " + position);
		Print.d(TAG, "container = " + container);
		// A new page is appended, so its list index matches position only when pages are first
		// requested in order. Its tag is the running count of created pages, starting at 1.
		if (position >= mGridViewList.size()) {
			mViewTotal++;
			Print.d(TAG, "load.....");

			Print.d(TAG, "here position = " + position);
			MyGridView mgv = this.getView(mDataList, position * NUM_PER_PAGE);
			
			mGridViewList.add(mgv);
			/** 根据位置对每一个MyGridView设置总布局中View的tag */
			mgv.getViewParent().setTag(Integer.valueOf(mViewTotal));
			/** 添加布局 */
			((ViewPager) container).addView(mgv.getViewParent());
			return mgv.getViewParent();
		} else {
			Print.d(TAG, "Not load..... position = " + position
					+ "#mGridViewList.size = " + mGridViewList.size());
			// For a page that is already built, its grid cache is cleared so it redraws against
			// the current data.
			mGridViewList.get(position).getAbsMyGridViewAdapter().notifyDataSetChanged();
			return mGridViewList.get(position).getViewParent();
		}
	}

	private void moveToLastPage() {
		Print.d(TAG, "MoveToLastPage() // ###############");
		if (null != mIOnPageNotExistedListener) {
			mIOnPageNotExistedListener.moveToLastPage();
		}
	}
	
	public void notifyGridViewChange(int curPage) {
		Print.w(TAG, "notifyGridViewChange() // curPage = " + curPage);
		// mCurPage is stored even when the refresh below is skipped.
		this.mCurPage = curPage; /** 更新当前页 */
		
		if (curPage < mGridViewList.size() && curPage > 0) {
			mGridViewList.get(curPage).getAbsMyGridViewAdapter().notifyDataSetChanged();
		} else {
			Print.e(TAG,"notifyGridViewChange() // curPage = " + curPage);
		}
	}
	
	public void notifyDataListChangePos(int index) {
		Print.w(TAG, "notifyDataListChangePos() // index =10 " + index + "// mDataList.size =11 " + mDataList.size());
		if (index >= 0 && index <= mDataList.size()) {
			int gridViewIndex = getGridViewPos(index);
			
			Print.d(TAG, "notifyDataListChangePos() // gridViewIndex =2 " + gridViewIndex);
			
			/** 首先判断是否在显示范围内 */
			if (gridViewIndex <= mCurPage + 1) {
				// getGridViewPos rounds up, so subtracting one gives the page holding the index,
				// e.g. index 10 gives 2 and then page 1. Only pages up to one past the current
				// page are touched.
				gridViewIndex = gridViewIndex - 1 < 0 ? 0 : gridViewIndex - 1;
				mGridViewList.get(gridViewIndex).getAbsMyGridViewAdapter().notifyDataSetChanged(index);
			}
		} else {
			Print.e(TAG, "error index = " + index + " // mDataList.size = " + mDataList.size());
		}
		
	}
	
	/**
	 * 删除移除数据集中位置的notifyDataSetChanged使用这句代码
	 * @param index -- 删除的位置(在数据集中的位置)
	 */
	public void notifyDataListRemovePos(int index) {
		// 从数据集中删除后图标位置发生变化(处理方法1.现在是最后一页,并且删除后变成没有这么多页,总共变为前index-1页) 2.当前不是最后一页  正常的删除移除操作,按照相应位置移除即可
		if (mCurPage > 0) { /** 为了处理当前页不是第一页 */
			int curPageStart = mCurPage * NUM_PER_PAGE;
			/** 处理情景在第二页有一个图标,然后删除之后就该页面没有图标了 */
			if (curPageStart > mDataList.size() - 1) {
				Print.d(TAG, "notifyDataListRemovePos() // index = " + index);
				// After a removal, the current page may start past the last item, e.g. page 1
				// starts at 8 but only items 0 to 7 remain, so the host is asked to show the last
				// page.
				this.moveToLastPage();
			}
			Print.d(TAG, "notifyDataListRemovePos() // curPageStart = "
					+ curPageStart + " // mDataList.size = " + mDataList.size());
		}
		// 将当前页面清空数据重新按照数据集装载
		int gridViewIndex = getGridViewPos(index);
		Print.d(TAG, "notifyDataListRemovePos() // mGridViewList.size = "
				+ mGridViewList.size() + " // mCurPage = " + mCurPage
				+ " // gridViewIndex = " + gridViewIndex 
				+ " // index =  " + index + "// mDataList.size = "
				+ mDataList.size());
		
		if (index < 0) {
			Print.e(TAG, "notifyDataListRemovePos()  here 1");
		} else {
			if (mCurPage + 1 > mGridViewList.size()) {
				Print.e(TAG, "notifyDataListRemovePos()  here 2. I don't know how to process it!!!");
			}
			if (gridViewIndex > mGridViewList.size()) {  /** 超过范围，不进行通知 */
				Print.e(TAG, "notifyDataListRemovePos()  here 3");
			} else if (gridViewIndex <= mCurPage + 1) {  /** 首先判断是否在显示范围内 */
				Print.d(TAG, "notifyDataListRemovePos()  here 4");
				if (mGridViewList.size() > mCurPage + 1) {
					mGridViewList.get(mCurPage + 1).getAbsMyGridViewAdapter().notifyDataSetChanged();
				}
				mGridViewList.get(mCurPage).getAbsMyGridViewAdapter().notifyDataSetChanged();
			} else {
				Print.e(TAG, "notifyDataListRemovePos()  here 6");
			}
		}
	}
	
	/**
	 * 返回应看到的页面
	 * @param index
	 * @return 对应位置返回对应的pos
	 */
	private int getGridViewPos(int index) {
		// Rounds index / NUM_PER_PAGE up: 0 gives 0, 16 gives 2, 17 gives 3.
		return index % NUM_PER_PAGE > 0 ? index / NUM_PER_PAGE + 1 : index / NUM_PER_PAGE;
	}
	
	 @Override
     public int getItemPosition(Object object) {
      Print.d(TAG, "getItemPosition ");
      Print.d(TAG, "AAAAAA // getItemPosition()");
      // PagerAdapter's default reports every page as unchanged, so notifyDataSetChanged on the
      // pager never recreates cached pages.
      return     super.getItemPosition(object);
     }

}
