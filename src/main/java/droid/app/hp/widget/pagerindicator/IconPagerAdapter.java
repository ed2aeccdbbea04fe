package droid.app.hp.widget.pagerindicator;

/**
 * WIDGET<br>
 *
 * 图标视图页面适配器
 */
public interface IconPagerAdapter {
    /**
     * 获取页面图标资源ID
     */
    int getIconResId(int index);

    /**
     * 获取可选个数
     */
    int getCount();
}
