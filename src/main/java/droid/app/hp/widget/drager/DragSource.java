package droid.app.hp.widget.drager;

import android.view.View;

/**
 * A view a drag can start from; onDropCompleted tells it which target took the drop and whether
 * the drop worked.
 */
public interface DragSource {
	/**
	 * Tells the drag source to drop the view that was being dragged.
	 * 
	 * @param target
	 *            The object who received the dragged view
	 * @param success
	 *            true if the drag and drop operation worked, false otherwise
	 */
	void onDropCompleted(View target, boolean success);
}
