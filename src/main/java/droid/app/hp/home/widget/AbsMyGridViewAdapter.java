/*
 * Base adapter for one page of a paged grid: it shows at most eight items of a shared list,
 * starting at mStartPos, and leaves rendering to subclasses through getItemView. initFirstStep
 * must run before the grid asks for counts or views, since it sets the data list, start offset and
 * inflater. Views returned by getView are kept in mItemViewList by page position, so
 * notifyDataSetChanged(int) can redraw one cell in place. The no-argument notifyDataSetChanged
 * empties that cache.
 */
package droid.app.hp.home.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 使用方法 1、调用myGridViewAdapter = new
 * MyGridViewAdapter(context); new 一个MygridViewAdapter 2、
 * myGridViewAdapter.initFirstStep(mTestList, startPos); 给MygridViewAdapter添加数据源
 * 3、myGridView.setAdapter(myGridViewAdapter);
 * 构造gridView时调用，对gridViewViewAdapter进行赋值。
 */

public abstract class AbsMyGridViewAdapter extends BaseAdapter {
    public static final String TAG = "AbsMyGridViewAdapter";
    private ArrayList<?> mDataList;
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private int mStartPos;
    /**
     * Views produced for this page, indexed by position within the page.
     */
    private ArrayList<View> mItemViewList = new ArrayList<View>();
    private static final int NUM_PER_PAGE = 8;

    public AbsMyGridViewAdapter(Context context) {
        mContext = context;
    }

    

    /**
     * 初始化指定起始位置和数据集
     * 
     * @param mGridViewList
     *            数据集
     * @param mStartPos
     *            起始位置
     */
    public void initFirstStep(ArrayList<?> mGridViewList, int mStartPos) {
        this.mDataList = mGridViewList;
        this.mStartPos = mStartPos;
        mInflater = LayoutInflater.from(mContext);

        Print.d(TAG, "######## MyGridViewAdapter ######### mStartPos = "
                + mStartPos);
    }

    public abstract View getItemView(int position, Object itemObj, View converView);
    /**
     * @return 结果不可以大于8
     */
    private int getItemCount() {

        // Clamps the page to NUM_PER_PAGE items: with 20 items, start 8 gives 8, start 16 gives 4,
        // and any start beyond the list size gives 0.
        return mDataList.size() < mStartPos ? 0 : mDataList.size() > mStartPos
                + NUM_PER_PAGE ? NUM_PER_PAGE : mDataList.size() - mStartPos;
    }

    /**
     * 获取count值
     */

    @Override
    public int getCount() {
        int count = getItemCount();
        Print.d(TAG, "getCount() //count = " + count);
        if (mDataList == null)
            count = 0;
        return count;

    }

    /**
     * 获取某个位置的对象
     */
    @Override
    public Object getItem(int position) {
        Object item = null;
        Print.d(TAG, "getItem() // position = " + position);
        if (mDataList != null && mDataList.size() >= mStartPos + position) {
            // Positions are relative to the page, so position 2 on a page starting at 8 returns
            // list item 10.
            item = mDataList.get(mStartPos + position);
        } else {
            Print.e(TAG, "error getItem() position not existed!");
        }
        return item;
    }

    /**
     * 获取指定位置的id标识号
     */
    @Override
    public long getItemId(int position) {
        Print.d(TAG, "getItemId() // position = " + position);
        // Ids are absolute list indices rather than page positions.
        return mStartPos + position;
    }

    /**
     * 获取指定位置的view内容
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int listpos = mStartPos + position;
        View viewElement = null;
        /** 布局未超过保存视图集合的长位置或者超过布局的最大个数 */
        if (position < mItemViewList.size() || listpos >= mDataList.size() ) {
            // A position that is already cached gets its freshly rendered view swapped into a
            // copied list. A new position is appended instead, so the cache order follows the
            // order in which positions are first drawn.
            View tmpView = this.getItemView(listpos, mDataList.get(listpos), convertView);
            ArrayList<View> vListTmp = new ArrayList<View>();
            for (int i = 0; i < mItemViewList.size(); i++) {
                if (i == position) {
                    vListTmp.add(tmpView);
                } else {
                    vListTmp.add(mItemViewList.get(i));
                }
            }

            mItemViewList = vListTmp;
            viewElement = mItemViewList.get(position);
        } else { /** 超过保存长度 */
          viewElement = this
          .getItemView(listpos, mDataList.get(listpos), convertView);
         mItemViewList.add(viewElement);
        }

        if (mItemViewList.size() > NUM_PER_PAGE)
        Print.e(
                TAG,
                "getView() // viewList.size > 8, mItemViewList.size = "
                        + mItemViewList.size() + "position = "
                        + position + "//listpos = " + listpos
                        + "//mDataList.size = " + mDataList.size());
        else {
            Print.d(
                    TAG,
                    "getView() // mItemViewList.size = " + mItemViewList.size()
                    + "position = "
                    + position + "//listpos = " + listpos
                    + "//mDataList.size = " + mDataList.size());
        }
        Print.w(TAG, "======================================================================================================");
        return viewElement;
    }

    public void notifyDataSetChanged() {
        // Clearing first lets the next round of getView calls rebuild the cache from position 0.
        mItemViewList.clear();
        super.notifyDataSetChanged();
        Print.d(TAG, "after notifyDataSetChanged /// mItemViewList.size = "
                + mItemViewList.size());
    }

    /**
     * index is an absolute list index; values from mStartPos through mStartPos + NUM_PER_PAGE pass
     * the check.
     */
    public void notifyDataSetChanged(int index) {
        if (index < mStartPos || index > mStartPos + NUM_PER_PAGE) {
 
            Print.e(TAG, "index error!!");
            return;
        }

        // A cached cell is re-rendered into its own view via getItemView, e.g. start 8 and index
        // 11 reuse slot 3; without a cached view the whole page is reset.
        if (index - mStartPos < mItemViewList.size()) {
            View view = mItemViewList.get(index - mStartPos);
            getItemView(index, mDataList.get(index), view);
            super.notifyDataSetChanged();
        } else {
            this.notifyDataSetChanged();
        }
    }
}
