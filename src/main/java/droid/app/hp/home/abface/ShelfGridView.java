/*
 * A GridView subclass adding only the constructor that layout inflation calls, with no behaviour
 * of its own.
 */
package droid.app.hp.home.abface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 书架样式的产品网格
 */
public class ShelfGridView extends GridView {

	public ShelfGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
