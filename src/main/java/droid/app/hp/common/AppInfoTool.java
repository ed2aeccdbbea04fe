/*
 * Answers questions about installed apps through the package manager.
 */
package droid.app.hp.common;

import android.content.Context;
import android.content.Intent;

/**
 * 已安装应用的信息
 */
public class AppInfoTool {

	/**
	 * 判断应用包中是否有响应action的界面；action为空时返回false
	 */
	public static boolean haveAction(Context context, String packageName, String action) {
		if (StringUtils.isEmpty(action) || StringUtils.isEmpty(packageName)) {
			return false;
		}
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(packageName);
		// Counts only activities of that package that accept the action with the default category;
		// an empty match list gives false.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
