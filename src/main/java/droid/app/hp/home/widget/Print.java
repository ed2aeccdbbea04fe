/*
 * Static wrappers that pass a tag and message straight to android.util.Log at debug, warning and
 * error level.
 */
package droid.app.hp.home.widget;

import android.util.Log;

/**
 * Log output of the home.widget kit.
 */
public class Print {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
