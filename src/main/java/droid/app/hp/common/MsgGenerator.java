/*
 * Builds outgoing message XML for the logged-in user. Each method passes the recipient, the
 * condition and the payload to RequestXmlHelper, with AppContext.getUserAccount() as sender. Click
 * and search events both go through eventXml and differ only in the event type string.
 */
package droid.app.hp.common;

import android.util.Base64;

import droid.app.hp.AppContext;
import droid.app.hp.net.RequestXmlHelper;

import java.io.File;
import java.io.FileInputStream;

/**
 * 当前用户发出的消息xml
 */
public class MsgGenerator {

	public static String generateTextMsg(String toUser, String condition, String content) {
		return RequestXmlHelper.sendTextXml(toUser, AppContext.getUserAccount(), condition, content);
	}

	/**
	 * 图片消息：Pic为本地图片内容的Base64编码
	 */
	public static String generatePicMsg(String toUser, String condition, String picPath) throws Exception {
		File file = new File(picPath);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			// read can return fewer bytes than requested, so the loop continues from the offset
			// until the array is full.
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
		} finally {
			in.close();
		}
		// NO_WRAP keeps the Base64 text on a single line inside the XML element.
		return RequestXmlHelper.sendPicXml(toUser, AppContext.getUserAccount(), condition, Base64.encodeToString(data, Base64.NO_WRAP));
	}

	public static String generateLocationMsg(String toUser, String condition, String latitude, String longitude, String zoom, String addr) {
		return RequestXmlHelper.sendLocationXml(toUser, AppContext.getUserAccount(), condition, latitude, longitude, zoom);
	}

	public static String generateEventMsg(String toUser, String condition, String key) {
		// CLICK marks a menu button press; key identifies which button.
		return RequestXmlHelper.eventXml(toUser, AppContext.getUserAccount(), condition, "CLICK", key);
	}

	/**
	 * 搜索消息：条件放在Conditions中，以search事件发给菜单
	 */
	public static String generateSearchMsg(String toUser, String condition, String key) {
		return RequestXmlHelper.eventXml(toUser, AppContext.getUserAccount(), condition, "search", key);
	}
}
