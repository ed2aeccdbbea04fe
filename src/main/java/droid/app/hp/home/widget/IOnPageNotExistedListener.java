/*
 * Lets the pager adapter ask its host to switch to the last page.
 */
package droid.app.hp.home.widget;

public interface IOnPageNotExistedListener {
	/**
	 * 移动到最后一页
	 */
	public void moveToLastPage();
}
