// Stand-in for appcompat-v7's ActionBar, which no registry serves: hands the calls on to the
// platform action bar, or shows them in the bar that ActionBarActivity draws for an embedded screen.
package android.support.v7.app;

import android.widget.TextView;

public class ActionBar {
	private final android.app.ActionBar bar;
	private final TextView title;

	ActionBar(android.app.ActionBar bar, TextView title) {
		this.bar = bar;
		this.title = title;
	}

	public void setTitle(CharSequence text) {
		if (bar != null)
			bar.setTitle(text);
		else
			title.setText(text);
	}

	public void setIcon(int resId) {
		if (bar != null)
			bar.setIcon(resId);
		else
			title.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}
}
