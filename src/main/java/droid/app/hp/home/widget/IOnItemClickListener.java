package droid.app.hp.home.widget;

/**
 * 回调点击某个元素时被调用的接口
 * 
 *
 */
public interface IOnItemClickListener {
	
	/**
	 * 点击指定位置的时候被调用
	 * @param position
	 * -- 被点击的下标
	 */
	public void onItemClick(int position);
}
