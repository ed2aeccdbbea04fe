package droid.app.hp.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 判断字符串是否为空(null或"")
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}

	/**
	 * 日期转为"yyyy-MM-dd HH:mm:ss"格式的字符串
	 */
	public static String toDateString(Date date) {
		// SimpleDateFormat is not thread-safe, so a new one is made per call.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 字符串转布尔值，null或非"true"(不区分大小写)时为false
	 */
	public static boolean toBool(String b) {
		return b != null && Boolean.parseBoolean(b.trim());
	}

	/**
	 * 用字符c把s补齐到len位，right为true时补在右边，否则补在左边
	 */
	public static String pad(String s, int len, char c, boolean right) {
		if (s == null) {
			s = "";
		}
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < len) {
			if (right) {
				sb.append(c);
			} else {
				sb.insert(0, c);
			}
		}
		return sb.toString();
	}
}
