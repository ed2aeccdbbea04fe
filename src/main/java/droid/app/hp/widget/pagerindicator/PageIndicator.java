package droid.app.hp.widget.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * WIDGET<br>
 *
 * 一般绑定在ViewPager上面的一个页面指示图标
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 为指示器绑定视图页面（默认）
     *
     * @param view ViewPager
     */
    public void setViewPager(ViewPager view);

    /**
     * 为指示器绑定视图页面（可自定义指示图标的初始索引）
     *
     * @param view        ViewPager
     * @param initialItem the initial position index
     */
    public void setViewPager(ViewPager view, int initialItem);

    /**
     * 设置当前的显示索引
     *
     * @param item The new item.
     */
    public void setCurrentItem(int item);

    /**
     * 设置索引页面变化的回调监听
     *
     * @param listener the callback that will run
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    public void notifyDataSetChanged();
}
