/*
 * Subclasses the fancycoverflow cover flow and adds no behaviour; its one constructor passes
 * context and layout attributes straight to the parent.
 */
package droid.app.hp.widget.glfancycoverflow;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 无尽轮播所用的封面流，与widget.fancycoverflow的相同
 */
public class FancyCoverFlow extends droid.app.hp.widget.fancycoverflow.FancyCoverFlow {

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
