/*
 * Shows each option string in the platform's one-line list item, in the order of the given array.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 选项对话框的列表：每个选项一行文字
 */
public class MulitiOPtionDialogAdapter extends ArrayAdapter<String> {

	public MulitiOPtionDialogAdapter(Context context, String[] options) {
		super(context, android.R.layout.simple_list_item_1, options);
	}
}
