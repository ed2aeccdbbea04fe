/*
 * Base popup for quick-action menus: callers add QuickAction entries and set a click listener, and
 * a subclass's show(anchor) lays them out and reports the clicked position. The list keeps
 * insertion order and any duplicates, and that order decides each entry's position.
 */
package droid.app.hp.widget.quickaction;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 在锚点视图旁弹出的快捷菜单
 */
public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	protected final Context mContext;
	protected final List<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	protected OnQuickActionClickListener mListener;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addQuickAction(QuickAction action) {
		mQuickActions.add(action);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mListener = listener;
	}

	public abstract void show(View anchor);
}
