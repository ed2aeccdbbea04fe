package droid.app.hp.home.widget;

import android.view.View;

/**
 * 实现自定义view接口
 */
public interface IMyView {
	
	/**
	 * 获取当前view的视图
	 * @return view
	 */
	public  View getView();
}
