// Stand-in for appcompat-v7's ActionBarActivity, which no registry serves: a support-v4
// FragmentActivity with a support action bar. A screen of its own has the platform action bar of
// its theme; a screen embedded in a tab host, which the platform gives none, gets a plain bar above
// its content as appcompat draws one: its title and icon, and a menu button for its options menu.
package android.support.v7.app;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class ActionBarActivity extends FragmentActivity {
	private TextView title;

	@Override
	public void setContentView(int layoutResID) {
		if (!isChild()) {
			super.setContentView(layoutResID);
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFFE0E0E0);
		title = new TextView(this);
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		title.setPadding(16, 16, 16, 16);
		title.setCompoundDrawablePadding(12);
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		final TextView menu = new TextView(this);
		menu.setText("菜单");
		menu.setTextColor(Color.BLACK);
		menu.setPadding(16, 16, 16, 16);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(ActionBarActivity.this, menu);
				onCreateOptionsMenu(popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return onOptionsItemSelected(item);
					}
				});
				popup.show();
			}
		});
		bar.addView(menu);
		root.addView(bar);
		root.addView(getLayoutInflater().inflate(layoutResID, root, false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		super.setContentView(root);
	}

	public ActionBar getSupportActionBar() {
		if (getActionBar() != null)
			return new ActionBar(getActionBar(), null);
		return title == null ? null : new ActionBar(null, title);
	}
}
