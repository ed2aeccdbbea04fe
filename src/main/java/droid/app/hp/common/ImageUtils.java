/*
 * Writes bitmaps to disk, either as JPEG in a given directory or as PNG in the app's private files
 * directory.
 */
package droid.app.hp.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 把图片以JPEG保存到dir目录，返回文件路径；失败时返回空字符串
	 */
	public static String saveImageSDCard(Bitmap bitmap, String dir) {
		// Named by the current millisecond, so two saves within the same millisecond target the
		// same file.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			// Creates the directory if it is missing. The result is not checked, so a failure
			// surfaces as an exception when the stream opens.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 把图片以PNG保存到应用的files目录下的fileName
	 */
	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		// MODE_PRIVATE replaces any existing file of that name in the app's files directory.
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
