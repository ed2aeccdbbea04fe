/*
 * A vertical LinearLayout that builds one child view per adapter item, passing null as the
 * convertView so no view is recycled. Every rebuild removes and recreates all the rows, so the
 * work grows with the item count.
 */
package droid.app.hp.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 不滚动的列表：把适配器的每一项作为子View竖直排列，用于ScrollView中
 * The rows are rebuilt on setAdapter and whenever the adapter reports a change.
 */
public class ListLinearLayout extends LinearLayout {

	/**
	 * The adapter whose items are shown; it is null until setAdapter is called and again after
	 * setAdapter(null).
	 */
	private BaseAdapter adapter;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindViews();
		}

		@Override
		public void onInvalidated() {
			bindViews();
		}
	};

	public ListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 设置适配器，并用它的全部数据重建子View
	 */
	public void setAdapter(BaseAdapter adapter) {
		// The observer moves from the old adapter to the new one, so only the current adapter
		// triggers rebuilds. Passing null simply leaves the layout empty.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bindViews();
	}

	/**
	 * 清空所有子View
	 */
	public void clear() {
		// clear removes the rows but keeps the adapter and observer, so the next change
		// notification rebuilds them.
		removeAllViews();
	}

	private void bindViews() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
