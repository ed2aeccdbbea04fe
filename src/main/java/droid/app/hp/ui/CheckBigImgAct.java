/*
 * Shows every ShareImage from the "imgs" extra as a full-screen-width image, stacked vertically,
 * and closes with a scale-down animation.
 */
package droid.app.hp.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import droid.app.hp.R;
import droid.app.hp.bean.ShareImage;
import droid.app.hp.common.BitmapManager;

import java.util.List;

public class CheckBigImgAct extends BaseActivity {
	private LinearLayout imgContainer;
	private int width;
	private BitmapManager btm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_big_img);
		imgContainer = (LinearLayout) findViewById(R.id.ll_big_img_container);
		// The bitmap manager is given the decoded loading drawable as its default image.
		btm = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.loading));
		DisplayMetrics dm = new DisplayMetrics();    // 获取当前屏幕宽度  
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
		width = dm.widthPixels;
		List<ShareImage> images = (List<ShareImage>) getIntent().getSerializableExtra("imgs");
		loadImg(imgContainer, images);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the exit animation replaces the default transition.
		overridePendingTransition(R.anim.alpha_not_change, R.anim.scale_to_zero);
	}

	private void loadImg(LinearLayout container, List<ShareImage> list) {
		for (ShareImage image : list) {
			ImageView iv = new ImageView(this);
			// Each image spans the screen width; FIT_XY then stretches the bitmap to fill the
			// view's bounds.
			iv.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
			// The view has not been measured yet, so both values printed here are 0.
			System.out.println("width:" + iv.getMeasuredWidth() + " height:" + iv.getMeasuredHeight());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(iv);
			btm.loadBitmap(image.getImagePath(), iv);
		}
	}
}
