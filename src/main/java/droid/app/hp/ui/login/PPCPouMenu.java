/*
 * Shows a list of regions as a popup under an anchor view. The constructor inflates the layout,
 * fills its ListView through PopAdapter and wraps it in a PopupWindow 120 pixels wide whose height
 * fits the content. Callers set the item listener, show the popup and dismiss it from the
 * listener.
 */
package droid.app.hp.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import droid.app.hp.R;
import droid.app.hp.bean.Region;

import java.util.List;

public class PPCPouMenu {

	private Context context;
	private PopupWindow popupWindow;
	private ListView listView;

	public PPCPouMenu(Context context, List<Region> regionList) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.ppc_popmenu, null);

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new PopAdapter(context, regionList));

		popupWindow = new PopupWindow(view, 120,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.popd_grid_item_selected));
	}

	/**
	 * @param im
	 *            条目选择监听器
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener im) {
		listView.setOnItemClickListener(im);
	}

	/**
	 * @param parent
	 *            显示方法
	 */
	public void showAsDropDown(View parent) {
		// Opens 2 pixels to the right of the anchor's bottom-left corner. Focusable and
		// outside-touch are set after showing, so update() is needed to apply them to the window
		// already on screen.
		popupWindow.showAsDropDown(parent, 2, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	public void dismiss() {
		popupWindow.dismiss();
	}

}
