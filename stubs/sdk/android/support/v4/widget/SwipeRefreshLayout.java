// Stand-in for the support library's SwipeRefreshLayout, which support-v4 r7 lacks and no registry
// serves: only the listener that the code implements (no view of this kind is used).
package android.support.v4.widget;

public class SwipeRefreshLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}
}
