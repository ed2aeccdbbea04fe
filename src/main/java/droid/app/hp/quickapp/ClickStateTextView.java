/*
 * Text view that flips between the btn and btn_active backgrounds on each touch press and reports
 * the flipped state through isPress(); reload() returns it to unpressed.
 */
package droid.app.hp.quickapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import droid.app.hp.R;

public class ClickStateTextView extends TextView {

	private int click_num=1;
	private boolean isPress=false;
	
	public ClickStateTextView(Context context) {
		super(context);
	}

	public ClickStateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ClickStateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void reload(){
		click_num=1;
		isPress=false;
		setBackgroundResource(R.drawable.btn);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// click_num starts at 1, so the first press makes it 2 (even, pressed), the second 3
			// (odd, released), and so on; reload resets the count.
			this.click_num++;
			if(click_num%2==0){
				isPress=true;
			}else{
				isPress=false;
			}
			
			if (isPress) {
				setBackgroundResource(R.drawable.btn_active);
			} else {
				setBackgroundResource(R.drawable.btn);
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}		
		return super.onTouchEvent(event);
	}

	public boolean isPress() {
		return isPress;
	}

}
