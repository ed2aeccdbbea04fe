/*
 * Splash screen that shows the app name and version, fades the view in over two seconds, then
 * opens the main tab screen and closes itself. A broadcast announcing that the platform started is
 * sent during creation, before the fade ends.
 */
package droid.app.hp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import droid.app.hp.ui.MainTabActivity;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);
		PackageManager pm = this.getPackageManager();

		try {
			// Flag 0 asks for basic package info, which is enough for versionName. If the lookup
			// fails, the label keeps its layout text.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			TextView versionNumber = (TextView) this.findViewById(R.id.versionNumber);
			// 显示版本号
			versionNumber.setText(getString(R.string.app_name) + "  v" + pi.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});
		Intent msgIntent = new Intent("droid.app.hp.PLT_STARTED"); // 启动平台发送广播
		// Setting the package limits delivery to receivers inside this app.
		msgIntent.setPackage(getPackageName());
		sendBroadcast(msgIntent);
	}

	private void redirectTo() {
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);  
		// Finishing removes the splash, so Back from the main screen does not return here.
		finish();
	}

}
