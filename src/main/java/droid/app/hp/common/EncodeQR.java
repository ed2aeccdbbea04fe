/*
 * Turns a string into a QR code image: the string is DES-encrypted, appended to the service base
 * address after "r/", and the resulting URL is drawn as a QR bitmap into the given ImageView.
 */
package droid.app.hp.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.WriterException;

import droid.app.hp.AppContext;
import droid.app.hp.zxing.encoding.QRcodeEncode;

import java.io.UnsupportedEncodingException;

public class EncodeQR {

	/**
	 * 加密方法
	 * 
	 * @param str
	 *            需要加密的字符串
	 * @return 密文, 加密失败时为空字符串
	 */
	private static String encryptStr(String str) {
		// If encryption throws, the empty default is returned, so the QR code holds only the base
		// address followed by "r/".
		String res = "";
		try {
			DesUtils des = new DesUtils();
			res = des.encrypt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public static void encodeQR(ImageView iv, String enStr) {
		String str = AppContext.getInstance().getServiceBaseAddress()+"r/"+encryptStr(enStr);
		System.out.println("加密后的字符："+str);
		Bitmap bitmap;
		try {
			String str2 = new String(str.getBytes(), "utf-8");
			// Encoding errors are printed and leave the ImageView unchanged.
			bitmap = QRcodeEncode.Create2DCode(str2);
			iv.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	} 
}
