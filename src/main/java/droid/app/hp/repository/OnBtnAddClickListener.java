/*
 * Callback that receives the row's app and the clicked button view.
 */
package droid.app.hp.repository;

import android.view.View;

/**
 * 应用仓库列表中添加/打开按钮的点击监听
 */
public interface OnBtnAddClickListener {
	void OnBtnAddClick(AppOfRepository app, View v);
}
