/*
 * Builds a popup window that shows the given option strings in a ListView and reports taps through
 * a click listener. Call setOnItemClickListener before init, because init passes the listener to
 * the list at that moment. getPopuWindow returns null until init has run.
 */
package droid.app.hp.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import droid.app.hp.R;
import droid.app.hp.adapter.MulitiOPtionDialogAdapter;

public class PopuWindowCreater {

	private ListView lvOptions;
	private PopupWindow popuWindow;
	private Context context;
	private View view;
	private String[] options;
	private OnItemClickListener onItemClickListener;

	public PopuWindowCreater(Context context, String[] options) {
		this.context = context;
		this.options = options;
	}

	public void init() {
		view = LayoutInflater.from(context).inflate(R.layout.dialog_muliti_option, null);
		lvOptions = (ListView) view.findViewById(R.id.lv_dialog_options);
		MulitiOPtionDialogAdapter adapter = new MulitiOPtionDialogAdapter(context, options);
		lvOptions.setAdapter(adapter);
		lvOptions.setOnItemClickListener(onItemClickListener);
		popuWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A transparent background, together with setFocusable(true), lets the window take key
		// input and be dismissed by a touch outside it.
		popuWindow.setBackgroundDrawable(new ColorDrawable(0x0));
		popuWindow.setFocusable(true);
		popuWindow.update();
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	public PopupWindow getPopuWindow() {
		return popuWindow;
	}

}
