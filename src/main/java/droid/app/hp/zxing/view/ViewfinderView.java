/*
 * Draws the scanning overlay from CameraManager's framing rect: four rectangles shade everything
 * outside the frame, then a 4 px outline is drawn around it. After drawResultBitmap the shade
 * changes colour and the decoded frame fills the square; drawViewfinder clears it again.
 */
package droid.app.hp.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import droid.app.hp.R;
import droid.app.hp.zxing.camera.CameraManager;

/**
 * 取景框：框外半透明遮罩，框线；解码成功后框内显示识别到的那一帧。
 */
public final class ViewfinderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Until CameraManager.init has run, get returns null and nothing is drawn.
		if (CameraManager.get() == null) {
			return;
		}
		Rect frame = CameraManager.get().getFramingRect();
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		paint.setColor(getResources().getColor(resultBitmap != null ? R.color.result_view : R.color.viewfinder_mask));
		// Top band, left and right strips beside the frame, then bottom band; together they cover
		// everything but the frame.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		if (resultBitmap != null) {
			canvas.drawBitmap(resultBitmap, null, frame, paint);
		}
		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawRect(frame, paint);
		// Restores the fill style so that the next draw fills its shading rectangles.
		paint.setStyle(Paint.Style.FILL);
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}
}
