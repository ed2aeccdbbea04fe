package droid.app.hp.widget.drager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of the app grid screen that runs a drag: after startDrag it takes the touch stream, draws
 * the dragged item under the finger, tells the drop target (the delete zone, while its delete region
 * is set) of enter, over, exit and drop, then tells the source and the listener that the drag ended.
 */
public class DragLayer extends FrameLayout implements DragController {

	private DragListener mListener;
	private DropTarget mDropTarget;
	private RectF mDeleteRegion;

	private DragSource mSource;
	private Object mDragInfo;
	private Bitmap mDragBitmap;
	private boolean mOverTarget;
	private float mX, mY;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragListener(DragListener listener) {
		mListener = listener;
	}

	/** The drop target must be a view inside this layer. */
	public void setDropTarget(DropTarget target) {
		mDropTarget = target;
	}

	/** The region (set while the delete zone shows) where a drop deletes; null when there is none. */
	public void setDeleteRegion(RectF region) {
		mDeleteRegion = region;
	}

	@Override
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		mSource = source;
		mDragInfo = dragInfo;
		mDragBitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(mDragBitmap));
		if (mListener != null) {
			mListener.onDragStart(v, source, dragInfo, dragAction);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mX = ev.getX();
		mY = ev.getY();
		return mSource != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSource == null) {
			return false;
		}
		mX = ev.getX();
		mY = ev.getY();
		boolean over = overTarget();
		int x = (int) mX, y = (int) mY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (over && !mOverTarget) {
				mDropTarget.onDragEnter(mSource, x, y, 0, 0, mDragInfo);
			} else if (!over && mOverTarget) {
				mDropTarget.onDragExit(mSource, x, y, 0, 0, mDragInfo);
			} else if (over) {
				mDropTarget.onDragOver(mSource, x, y, 0, 0, mDragInfo);
			}
			mOverTarget = over;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean dropped = over && ev.getAction() == MotionEvent.ACTION_UP && mDropTarget.acceptDrop(mSource, x, y, 0, 0, mDragInfo);
			if (dropped) {
				mDropTarget.onDrop(mSource, x, y, 0, 0, mDragInfo);
			}
			DragSource source = mSource;
			mSource = null;
			mDragInfo = null;
			mDragBitmap = null;
			mOverTarget = false;
			source.onDropCompleted((View) mDropTarget, dropped);
			if (mListener != null) {
				mListener.onDragEnd();
			}
			invalidate();
			break;
		}
		return true;
	}

	private boolean overTarget() {
		if (mDeleteRegion == null || mDropTarget == null) {
			return false;
		}
		View target = (View) mDropTarget;
		Rect r = new Rect();
		target.getDrawingRect(r);
		offsetDescendantRectToMyCoords(target, r);
		return r.contains((int) mX, (int) mY);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mX - mDragBitmap.getWidth() / 2, mY - mDragBitmap.getHeight() / 2, null);
		}
	}
}
