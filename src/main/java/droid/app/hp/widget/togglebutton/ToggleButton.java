/*
 * Draws a two-image switch: a background bitmap chosen by isChecked, with a knob bitmap drawn over
 * it at a horizontal offset. Touch events update nowX and onSlip, and onDraw reads them to keep
 * the knob under the finger while dragging. On release the checked state is set from which half of
 * the view the finger left. setChecked changes the state from code without calling the listener; a
 * release that flips the state calls it, and only while isNotifyChange is true.
 */
package droid.app.hp.widget.togglebutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import droid.app.hp.R;

/**
 * WIDGET<br>
 * 
 * @filename ToggleButton
 * 
 * @description 开关按钮
 */
public class ToggleButton extends View implements View.OnTouchListener {

	private OnCheckedChangeListener checkedChangeListener;

	/**
	 * Current state. It is public, and writing it directly neither redraws nor notifies.
	 */
	public boolean isChecked = false;
	/**
	 * True only between a press and release while dragging is enabled; it makes onDraw follow nowX
	 * instead of snapping the knob to an end.
	 */
	private boolean onSlip = false;
	public float downX = 0;
	/**
	 * Latest touch x in view pixels, or the fixed value that setChecked and onDraw assign.
	 */
	public float nowX = 0;
	/**
	 * Set by setChecked(true) and consumed by the next onDraw, which resets nowX and clears the
	 * flag.
	 */
	public boolean flag = false;

	/**
	 * Off by default, so MOVE events are ignored and the knob only snaps on release.
	 */
	private boolean isDragEnabled = false;
	private boolean enabled = true;
	private boolean isNotifyChange = true;

	private Bitmap onBitmap;
	private Bitmap offBitmap;
	private Bitmap toggleBitmap;
	private Paint paint;
	private float x;
	private Rect btnOffRect;
	private Rect btnOnRect;
	private Matrix matrix;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ToggleButton(Context context) {
		super(context);
		init();
	}

	/**
	 * Acts only when the state really changes: it moves nowX to the matching end and redraws, but
	 * never calls the listener.
	 */
	public void setChecked(boolean checked) {
		if (isChecked != checked) {
			if (checked) {
				flag = true;
				isChecked = true;
				nowX = 80;
			} else {
				flag = false;
				isChecked = false;
				nowX = 0;
			}
			invalidate();
		}
	}

	@Override
	public void setEnabled(boolean b) {
		if (b) {
			this.enabled = true;
		} else {
			this.enabled = false;
		}
	}

	public void toggle() {
		setChecked(!isChecked);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		matrix = new Matrix();
		paint = new Paint();
		onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.on);
		offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.off);
		toggleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.on_btn);
		btnOnRect = new Rect(0, 0, toggleBitmap.getWidth(), toggleBitmap.getHeight());
		btnOffRect = new Rect(offBitmap.getWidth() - toggleBitmap.getWidth(), 0, offBitmap.getWidth(),
							  toggleBitmap.getHeight());
		setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed to the on image, whatever measure specs the parent passes in.
		setMeasuredDimension(onBitmap.getWidth(), onBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		x = 0;
		if (flag) {
			nowX = 80;
			flag = false;
		}
		// Whichever branch matches, the off image is drawn when unchecked and the on image when
		// checked, so nowX never changes the background.
		if (nowX < (onBitmap.getWidth() / 2) && !isChecked) {
			canvas.drawBitmap(offBitmap, matrix, paint);
		} else if (nowX >= (onBitmap.getWidth() / 2) && isChecked) {
			canvas.drawBitmap(onBitmap, matrix, paint);
		} else if (!isChecked) {
			canvas.drawBitmap(offBitmap, matrix, paint);
		} else if (isChecked) {
			canvas.drawBitmap(onBitmap, matrix, paint);
		}
		// While sliding, the knob is centred on the finger. With a 100px background and a 40px
		// knob, nowX 30 gives x 10, and nowX 120 gives 100 - 20 = 80.
		if (onSlip) {
			if (nowX >= onBitmap.getWidth()) {
				x = onBitmap.getWidth() - toggleBitmap.getWidth() / 2;
			} else {
				x = nowX - toggleBitmap.getWidth() / 2;
			}
		} else {
			// At rest the checked knob sits at the right (btnOffRect.left) and the unchecked knob
			// at 0.
			if (isChecked) {
				x = btnOffRect.left;
			} else {
				x = btnOnRect.left;
			}
		}
		// The clamp keeps the knob inside the background; in the example above, 80 becomes 60.
		if (x < 0) {
			x = 0;
		} else if (x > onBitmap.getWidth() - toggleBitmap.getWidth()) {
			x = onBitmap.getWidth() - toggleBitmap.getWidth();
		}
		canvas.drawBitmap(toggleBitmap, x, 0, paint);
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (enabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (isDragEnabled) {
					nowX = event.getX();
				}
				break;
			case MotionEvent.ACTION_DOWN:
				// A press outside the on image's bounds returns false without consuming the event.
				if (event.getX() > onBitmap.getWidth() || event.getY() > onBitmap.getHeight()) {
					return false;
				}
				if (isDragEnabled) {
					onSlip = true;
				}
				downX = event.getX();
				nowX = downX;
				break;
			case MotionEvent.ACTION_UP:
				if (isDragEnabled) {
					onSlip = false;
				}
				boolean lastChoose = isChecked;
				// The state comes from where the finger lifts, not from a tap toggle. With a 100px
				// background, lifting at 50 or more checks the switch and lifting at 49 unchecks
				// it.
				if (event.getX() >= (onBitmap.getWidth() / 2)) {
					isChecked = true;
				} else {
					isChecked = false;
				}
				
				// The listener fires only when the state actually flipped and notifications are
				// on.
				if (checkedChangeListener != null && isNotifyChange && lastChoose != isChecked) {
					checkedChangeListener.onCheckedChanged(this, isChecked);
				}
				break;
			default:
				break;
			}
			// Every handled event redraws, so the knob reflects the latest nowX and onSlip.
			invalidate();
			return true;
		}
		return false;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		checkedChangeListener = l;
	}

	public boolean isNotifyChange() {
		return isNotifyChange;
	}

	public void setNotifyChange(boolean isNotifyChange) {
		this.isNotifyChange = isNotifyChange;
	}

	public boolean isDragEnabled() {
		return isDragEnabled;
	}

	public void setDragEnabled(boolean isDragEnabled) {
		this.isDragEnabled = isDragEnabled;
	}
}
