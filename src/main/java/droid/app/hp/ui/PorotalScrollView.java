/*
 * A ScrollView with only the constructor used for layout inflation and no behaviour of its own.
 */
package droid.app.hp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 主页上下滚动的ScrollView
 */
public class PorotalScrollView extends ScrollView {

	public PorotalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
