/*
 * Callbacks for scrolling left or right, taking no arguments.
 */
package droid.app.hp.widget.drager;

public interface DragScroller {
	void scrollLeft();
	void scrollRight();
}
