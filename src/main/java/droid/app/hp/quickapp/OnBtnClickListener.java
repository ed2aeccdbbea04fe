package droid.app.hp.quickapp;

import java.util.List;

/**
 * FormKitPage点击btn接口回调
 * 
 *
 */
public interface OnBtnClickListener {
	/**
	 * 点击跳转到另一个页面，可发送数据到下一页
	 * 
	 * @param mConditions
	 *            下一页请求的参数
	 * @param mFormBtn
	 *            下一页请求的页面
	 */
	public void onBtnClick(List<FormCondition> mConditions, FormBtn mFormBtn);
}
