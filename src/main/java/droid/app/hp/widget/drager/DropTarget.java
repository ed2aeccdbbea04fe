package droid.app.hp.widget.drager;

/**
 * A view that can take a drop. Every callback gets the source, coordinates, touch offsets and
 * payload. DeleteZone accepts every drop and casts the payload to MyApp, so drags sent to it must
 * carry a MyApp.
 */
public interface DropTarget {
	/**
	 * Handle an object being dropped into this container.
	 * 
	 * @param source
	 *            DragSource where the drag started
	 * @param x
	 *            X coordinate of the drop location
	 * @param y
	 *            Y coordinate of the drop location
	 * @param xOffset
	 *            Horizontal offset with the object being dragged where the
	 *            original touch happened
	 * @param yOffset
	 *            Vertical offset with the object being dragged where the
	 *            original touch happened
	 * @param dragInfo
	 *            Data associated with the object being dragged
	 * 
	 */
	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo);

	/**
	 * DeleteZone reverses its background transition here and again on exit, so enter and exit
	 * calls must come in pairs.
	 */
	void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo);

	void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo);

	void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo);

	/**
	 * Check if a drop action can occur at, or near, the requested location.
	 * 
	 * @param x
	 *            X coordinate of the drop location
	 * @param y
	 *            Y coordinate of the drop location
	 * @param xOffset
	 *            Horizontal offset with the object being dragged where the
	 *            original touch happened
	 * @param yOffset
	 *            Vertical offset with the object being dragged where the
	 *            original touch happened
	 * @param dragInfo
	 *            Data associated with the object being dragged
	 * @return True if the drop will be accepted, false otherwise.
	 */
	boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo);
}
