/*
 * Rebuilds text that has emoticon markers into a TextView and/or an EditText. Segments are
 * separated by "@%", and a segment starting with "#_IS_FACE_#" names a face image by index in
 * AppContext.faceIds.
 */
package droid.app.hp.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import droid.app.hp.AppContext;

public class FaceTextTransformUtil {

	public static final String SPLIT_STR = "@%";
	public static final String FACE = "#_IS_FACE_#";

	/**
	 * 将content中的表情转换出来.<br>
	 * 只能用于附带表情信息的content.
	 * 
	 * @param context
	 * @param tv
	 * @param et
	 */
	public static void readContent(Context context, TextView tv, EditText et,
			String content) {
		// Only the TextView is cleared; the EditText gets the result appended to its current text.
		if (tv != null)
			tv.setText("");
		int number = 0;
		int id;
		Bitmap bitmap = null;
		ImageSpan ims = null;
		SpannableString sps = null;
		// "hi@%#_IS_FACE_#3" splits into "hi" and "#_IS_FACE_#3". The first is appended as text
		// and the second as face number 3.
		String[] contents = content.split(SPLIT_STR);
		for (int i = 0; i < contents.length; i++) {
			String str = contents[i];
			if (str.startsWith(FACE)) {
				// A non-numeric index throws NumberFormatException, and an index outside faceIds
				// throws ArrayIndexOutOfBoundsException.
				number = Integer.parseInt(str.split(FACE)[1]);
				id = AppContext.faceIds[number];
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						id);
				ims = new ImageSpan(context, bitmap);
				sps = new SpannableString(content);
				sps.setSpan(ims, 0, content.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (tv != null)
					tv.append(sps);
				if (et != null)
					et.append(sps);
			} else {
				if (tv != null)
					tv.append(str);
				if (et != null)
					et.append(str);
			}
		}
	}
}
