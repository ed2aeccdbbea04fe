/*
 * Interface a drag owner implements to start moving or copying a view, with a listener that is
 * told when drags start and end.
 */
package droid.app.hp.widget.drager;

import android.view.View;

public interface DragController {

	int DRAG_ACTION_MOVE = 0;
	int DRAG_ACTION_COPY = 1;

	void startDrag(View v, DragSource source, Object dragInfo, int dragAction);

	static interface DragListener {
		void onDragStart(View v, DragSource source, Object info, int dragAction);

		void onDragEnd();
	}
}
