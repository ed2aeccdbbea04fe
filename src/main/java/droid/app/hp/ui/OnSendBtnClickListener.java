/*
 * Callback that receives a list of CustomCondition when a send button is clicked.
 */
package droid.app.hp.ui;

import droid.app.hp.bean.CustomCondition;

import java.util.List;

public interface OnSendBtnClickListener {

	public void onSendBtnClick(List<CustomCondition> conditions);
}
