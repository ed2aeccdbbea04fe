/*
 * Shows a list of icon-and-name items as a grid inside a PopupWindow that drops down under an
 * anchor view. The view, adapter and window are all built once in the constructor. Callers then
 * set a click listener and call popuShow and popuDismiss.
 */
package droid.app.hp.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import droid.app.hp.R;
import droid.app.hp.mygridview.MyGridView;

import java.util.List;
import java.util.Map;

public class GridPupuWindow {

	private Context context;
	private PopupWindow popuWindow;
	private MyGridView mgv;
	private SimpleAdapter sa;
	private List<Map<String, Object>> data;
	private OnItemClickListener itemClickListener;

	public GridPupuWindow(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		init();
	}

	private void init() {
		View popuView = LayoutInflater.from(context).inflate(
				R.layout.popuwindow_gridview_fragment, null);
		mgv = (MyGridView) popuView.findViewById(R.id.gv_popu);
		// Each map in data must hold its image under "icon" and its label under "name". They fill
		// the item's ImageView and TextView in that order.
		sa = new SimpleAdapter(context, data, R.layout.popu_grid_item,
				new String[] { "icon", "name" }, new int[] {
						R.id.iv_popu_grid_item_icon,
						R.id.tv_popu_grid_item_name });
		mgv.setAdapter(sa);

		// 初始化PopupWindow
		popuWindow = new PopupWindow(popuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A fully transparent background is set and the window is made focusable, so the popup
		// takes input focus while shown.
		popuWindow.setBackgroundDrawable(new ColorDrawable(0));
		popuWindow.setFocusable(true);
		popuWindow.update();

	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		// mgv is created in the constructor, so this can be called any time after construction.
		mgv.setOnItemClickListener(itemClickListener);
	}

	public void popuShow(View view) {
		// Calling this while the popup is already showing does nothing, so it never shows twice.
		if (!popuWindow.isShowing()) {
			popuWindow.showAsDropDown(view);
		}
	}

	public void popuDismiss() {
		popuWindow.dismiss();
	}

}
