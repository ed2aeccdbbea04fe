/*
 * Stores and reads string, boolean and int settings in one shared-preferences file named
 * "setting", through a lazily created single instance. getPM must be called before any other
 * method, because every method reads the static context it records, and each call replaces that
 * context with the latest one passed in. Each method reopens the file, using multi-process mode
 * above SDK level 10 and private mode otherwise.
 */
package droid.app.hp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PerferenceModel {
	public static PerferenceModel pm = null;
	public static Context context;

	public static PerferenceModel getPM(Context context) {
		PerferenceModel.context = context;
		// The instance is created only on the first call; later calls return the same object but
		// still overwrite the shared context.
		return pm != null ? pm : (pm = new PerferenceModel());
	}

	public void insertPreference(String key, String value) {
		// 建立或打开一个操作首选项的 Preferences文件
		SharedPreferences perference = Build.VERSION.SDK_INT>10 ? 
				context.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS) : context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// commit writes to disk before returning, so the value can be read back immediately; its
		// boolean result is ignored.
		perference.edit().putString(key, value).commit();
	}

	public String getValue(String key, String def) {
		// 建立或打开一个操作首选项的 Preferences文件
		SharedPreferences perference = Build.VERSION.SDK_INT>10 ? 
				context.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS) : context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Returns def when the key is absent; SharedPreferences throws ClassCastException if the
		// key holds a non-string value.
		return perference.getString(key, def);
	}

	public boolean getValue(String key, boolean def) {
		// 建立或打开一个操作首选项的 Preferences文件
		SharedPreferences perference = Build.VERSION.SDK_INT>10 ? 
				context.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS) : context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return perference.getBoolean(key, def);
	}

	public void insertPreference(String key, boolean value) {
		// 建立或打开一个操作首选项的 Preferences文件
		SharedPreferences perference = Build.VERSION.SDK_INT>10 ? 
				context.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS) : context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		perference.edit().putBoolean(key, value).commit() ; 
	}

	public int getValue(String key, int def) {
		// 建立或打开一个操作首选项的 Preferences文件
		SharedPreferences perference = Build.VERSION.SDK_INT>10 ? 
				context.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS) : context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return perference.getInt(key, def);
	}

	public void insertPreference(String key, int value) {
		// 建立或打开一个操作首选项的 Preferences文件
		SharedPreferences perference = Build.VERSION.SDK_INT>10 ? 
				context.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS) : context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		perference.edit().putInt(key, value).commit() ; 
	}
}
