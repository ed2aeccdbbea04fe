// Stand-in for appcompat-v7's ActionBar, which no registry serves: hands the calls on to the
// platform action bar.
package android.support.v7.app;

public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}

	public void setIcon(int resId) {
		bar.setIcon(resId);
	}
}
