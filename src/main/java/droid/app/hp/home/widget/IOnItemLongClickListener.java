package droid.app.hp.home.widget;

/**
 * 回调长按某个元素时被调用的接口
 * 
 *
 */
public interface IOnItemLongClickListener {
	
	/**
	 * 长按指定位置的时候被调用
	 * @param position
	 * -- 被长按的下标
	 */
	public boolean onItemLongClick(int position);
}
