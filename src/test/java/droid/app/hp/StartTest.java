/*
 * Checks the splash screen: it shows the app name and version, and once the main looper's clock
 * passes its delay it starts MainTabActivity and finishes itself.
 */
package droid.app.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import droid.app.hp.ui.MainTabActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashShowsNameAndVersionThenOpensMainTab() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TextView version = (TextView) splash.findViewById(R.id.versionNumber);
		assertEquals("掌上门户  v1.0", version.getText().toString());
		// The main looper is paused under Robolectric, so moving its clock on by 2.1 seconds runs
		// any message posted with a shorter delay, including the hand-off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
