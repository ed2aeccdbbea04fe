/*
 * Keeps one camera helper for the whole process, created by init and fetched by get. It opens the
 * camera at its largest preview size, starts and stops preview, and passes single frames and
 * autofocus results to a Handler. Frame and focus requests do nothing unless the camera is open
 * and previewing, so openDriver and then startPreview must come first. The framing square is
 * computed the same way on screen and in the preview frame.
 */
package droid.app.hp.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 相机管理：打开和关闭相机，预览，按需取一帧、自动对焦；取景框在屏幕上和在预览帧里的位置。
 */
public final class CameraManager {
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call creates the instance, and later calls keep the first context; get
	 * returns null until init has run.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("无法打开相机");
			}
			camera.setPreviewDisplay(holder);
			// 预览尺寸：相机支持的最大尺寸，未列出时用屏幕尺寸
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size best = null;
			if (parameters.getSupportedPreviewSizes() != null) {
				for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
					// Picks the largest size by pixel area, and on a tie keeps the earlier one;
					// for example, 1280x720 (921600) beats 1024x768 (786432).
					if (best == null || size.width * size.height > best.width * best.height) {
						best = size;
					}
				}
			}
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			parameters.setPreviewSize(best == null ? dm.widthPixels : best.width, best == null ? dm.heightPixels : best.height);
			camera.setParameters(parameters);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Clearing previewing lets a reopened camera start preview again.
			previewing = false;
		}
	}

	/** 关闭闪光灯 */
	public static void closeLight() {
		if (cameraManager != null && cameraManager.camera != null) {
			Camera.Parameters parameters = cameraManager.camera.getParameters();
			if (parameters.getSupportedFlashModes() != null) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				cameraManager.camera.setParameters(parameters);
			}
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Drops any pending frame request before preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** 下一帧预览数据交给handler：what，arg1宽，arg2高，obj为YUV数据 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// The callback is one-shot, so each call delivers a single frame; the decode loop asks
			// again after each failure.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera camera) {
					// Width and height are read from the camera's current parameters and sent as
					// arg1 and arg2 along with the frame.
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/** 对焦结束后把what交给handler */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera camera) {
					// The 1.5 s delay spaces out focus attempts, because the receiving handler
					// answers by asking to focus again while scanning.
					handler.sendMessageDelayed(handler.obtainMessage(what, success), 1500L);
				}
			});
		}
	}

	/** 屏幕上的取景框：居中的正方形，边长为屏幕短边的5/8 */
	public Rect getFramingRect() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return centredSquare(dm.widthPixels, dm.heightPixels);
	}

	/** 预览帧里的取景框 */
	public Rect getFramingRectInPreview() {
		// Must be called only while the camera is open.
		Camera.Size size = camera.getParameters().getPreviewSize();
		return centredSquare(size.width, size.height);
	}

	private static Rect centredSquare(int width, int height) {
		// For example, a 480x800 screen gives a side of 300, left 90 and top 250, so the rect is
		// (90, 250, 390, 550).
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/** 只取取景框内的亮度数据 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		// The source covers only the framing square, and false means the frame is not mirrored
		// horizontally.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}
}
