package droid.app.hp.adapter;

import android.view.View;

/**
 * Supplies a tab container's views: a row of tabs with an add view, and for each tab a row of tag
 * cells with a more view; currentTabIndex is the selected tab.
 */
public abstract class TabContainerBaseAdapter {
	protected int currentTabIndex = 0;

	public int getCurrentTabIndex() {
		return currentTabIndex;
	}

	public abstract int getTabCount();

	public abstract View getTabView(int index, int w, int h);

	public abstract int getTagCount(int tabIndex);

	public abstract View getTagView(int tabIndex, int index, int w, int h);

	public abstract View getAddView(int width, int height, int offLeft);

	public abstract View getMoreView(int width, int height);

	public abstract View getTabChildView(int position);

	public abstract View getTagChildView(int position);

	public abstract void clearTabData();

	public abstract void clearTagData();
}
