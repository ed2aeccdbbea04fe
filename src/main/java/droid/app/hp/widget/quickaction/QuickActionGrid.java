/*
 * Shows the widget's collected quick actions in a popup as a white grid with four columns. Each
 * call to show builds a fresh GridView whose adapter reads mQuickActions directly, so only actions
 * added before that call appear. A click first dismisses the popup and then reports the clicked
 * position to the listener, if one is set.
 */
package droid.app.hp.widget.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * 以网格显示各项的快捷菜单，点击一项后关闭并回调其位置
 */
public class QuickActionGrid extends QuickActionWidget {

	public QuickActionGrid(Context context) {
		super(context);
	}

	@Override
	public void show(View anchor) {
		GridView grid = new GridView(mContext);
		grid.setNumColumns(4);
		grid.setBackgroundColor(Color.WHITE);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return mQuickActions.size();
			}

			public Object getItem(int position) {
				return mQuickActions.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			// A new TextView is made for every row and convertView is never reused; the icon sits
			// above the title.
			public View getView(int position, View convertView, ViewGroup parent) {
				QuickAction action = mQuickActions.get(position);
				TextView tv = new TextView(mContext);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.BLACK);
				tv.setText(action.mTitle);
				tv.setCompoundDrawablesWithIntrinsicBounds(null, action.mDrawable, null, null);
				return tv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mListener != null) {
					mListener.onQuickActionClicked(QuickActionGrid.this, position);
				}
			}
		});
		setContentView(grid);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With Gravity.BOTTOM the y offset counts up from the bottom edge of the anchor's window,
		// so the popup sits the anchor's height above that edge.
		showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.getHeight());
	}
}
