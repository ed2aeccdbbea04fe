/*
 * Gallery that can draw a faded, upside-down copy below each child. drawChild draws the item
 * normally and, when reflection is enabled, draws it again mirrored inside a translucent layer.
 * Each setter calls invalidate so the change shows at once.
 */
package droid.app.hp.widget.fancycoverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * 封面流：一行可左右滑动的图，每项下方可带一段倒影(高度为项高乘以比例，与项相隔gap像素)
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	private boolean reflectionEnabled;
	private float reflectionRatio = 0.4f;
	private int reflectionGap;

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReflectionEnabled(boolean reflectionEnabled) {
		this.reflectionEnabled = reflectionEnabled;
		invalidate();
	}

	public void setReflectionRatio(float reflectionRatio) {
		this.reflectionRatio = reflectionRatio;
		invalidate();
	}

	public void setReflectionGap(int reflectionGap) {
		this.reflectionGap = reflectionGap;
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (reflectionEnabled) {
			// The item drawn again upside down below itself, faded.
			float top = child.getBottom() + reflectionGap;
			// The layer starts gap pixels below the child and is ratio times the child's height
			// tall; for example, a 100px child with ratio 0.4 gets a 40px band. Alpha 80 of 255
			// fades the copy, and the layer bounds cut it off.
			canvas.saveLayerAlpha(new RectF(child.getLeft(), top, child.getRight(), top + child.getHeight() * reflectionRatio), 80);
			// Translating by 2*bottom+gap and then flipping y maps the child's bottom edge to
			// bottom+gap and its top edge further down, so the mirror starts just below the gap.
			canvas.translate(0, 2 * child.getBottom() + reflectionGap);
			canvas.scale(1, -1);
			super.drawChild(canvas, child, drawingTime);
			canvas.restore();
		}
		// Only the result of the normal draw is returned.
		return more;
	}

	public static class LayoutParams extends Gallery.LayoutParams {

		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
}
