// Stand-in for the support library's DrawerLayout, which the served support-v4 r7 lacks: a plain
// FrameLayout whose drawer child is shown over the content when opened and hidden when closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void openDrawer(View drawer) {
		drawer.setVisibility(VISIBLE);
	}

	public void closeDrawer(View drawer) {
		drawer.setVisibility(GONE);
	}

	public boolean isDrawerOpen(View drawer) {
		return drawer.getVisibility() == VISIBLE;
	}
}
