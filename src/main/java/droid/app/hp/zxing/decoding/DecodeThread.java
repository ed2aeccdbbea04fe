/*
 * A looper thread that decodes camera frames with a ZXing MultiFormatReader limited to the given
 * formats and, when one is given, character set. Frames arrive as R.id.decode messages on its own
 * handler. Each frame produces one decode_succeeded message carrying a thumbnail bundle, or one
 * decode_failed, sent to the result handler. R.id.quit ends the loop.
 */
package droid.app.hp.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import droid.app.hp.R;
import droid.app.hp.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：收到一帧(R.id.decode)就在取景框内找条码，结果交回界面的handler。
 */
final class DecodeThread extends Thread {
	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final Handler resultHandler;
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	/**
	 * Opened once run has created the handler, so getHandler blocks callers until messages can be
	 * posted.
	 */
	private final CountDownLatch ready = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(Handler resultHandler, Vector<BarcodeFormat> formats, String characterSet) {
		this.resultHandler = resultHandler;
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	Handler getHandler() {
		try {
			ready.await();
		} catch (InterruptedException e) {
			// If the wait is interrupted, the flag is restored and handler may still be null.
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		// The handler must be created after Looper.prepare so that it binds to this thread's
		// looper.
		Looper.prepare();
		final MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == R.id.quit) {
					Looper.myLooper().quit();
				}
			}
		};
		ready.countDown();
		Looper.loop();
	}

	private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
		Result result = null;
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧里没有条码
		} finally {
			// reset runs after both success and failure, clearing the reader's state before the
			// next frame.
			reader.reset();
		}
		if (result != null) {
			Message message = Message.obtain(resultHandler, R.id.decode_succeeded, result);
			// The thumbnail is rendered from the cropped framing area only, not the whole frame.
			int[] pixels = source.renderThumbnail();
			Bundle bundle = new Bundle();
			bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(pixels, source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
