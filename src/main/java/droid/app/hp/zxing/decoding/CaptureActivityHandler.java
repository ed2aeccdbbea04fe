/*
 * Runs the scan loop on the UI thread as a state machine paired with the decode thread.
 * Construction starts the decode thread and preview and asks for the first frame. A failed decode
 * asks for the next frame; a success stops the loop and hands the result and thumbnail to the
 * activity, and restart_preview begins again. Autofocus repeats only in PREVIEW, and
 * quitSynchronously stops everything and waits for the decode thread.
 */
package droid.app.hp.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import droid.app.hp.R;
import droid.app.hp.ui.CaptureActivity;
import droid.app.hp.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * 扫描界面的消息处理：开预览、对焦、把帧交给解码线程，解码成功交给CaptureActivity.handleDecode，
 * 失败再取下一帧。
 */
public final class CaptureActivityHandler extends Handler {
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	/** formats为null时识别二维码和常见一维码 */
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> formats, String characterSet) {
		this.activity = activity;
		if (formats == null) {
			formats = new Vector<BarcodeFormat>();
			formats.add(BarcodeFormat.QR_CODE);
			formats.add(BarcodeFormat.EAN_13);
			formats.add(BarcodeFormat.EAN_8);
			formats.add(BarcodeFormat.UPC_A);
			formats.add(BarcodeFormat.CODE_128);
			formats.add(BarcodeFormat.CODE_39);
		}
		decodeThread = new DecodeThread(this, formats, characterSet);
		decodeThread.start();
		// Starting in SUCCESS lets restartPreviewAndDecode, which acts only from SUCCESS, send the
		// first frame request.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			// Focus results that arrive after a success or a quit are dropped, which ends the
			// focus loop.
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			Bitmap barcode = message.getData() == null ? null
					: (Bitmap) message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.decode_failed) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			// Waits for the decode thread's looper to end, so no new result is posted afterwards;
			// the removals then clear results already queued.
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.auto_focus);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}
