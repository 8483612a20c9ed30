/*
 * Checks the splash screen. It starts nothing at once and hands over to the drawer activity either
 * after a second of main-looper time or on a single tap. It is declared with FLAG_NO_HISTORY, so
 * Back cannot return to it. The first test also waits until the main screen shows a non-zero hit
 * count taken from the backend's results.
 */
package at.sydeto.android.startscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;

import at.sydeto.android.AppTest;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void splashLeadsToTheMainScreenWhichShowsTheBackendsHitCount() throws Exception {
		SydetoStartScreen splash = Robolectric.buildActivity(SydetoStartScreen.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		// idleFor advances the paused main looper's clock by 1000 ms, so any start the splash
		// delayed by up to that long runs now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		final SydetoAppDrawerActivity main = follow(splash, SydetoAppDrawerActivity.class);
		// the first start opens the search settings over the results; their header counts the hits
		waitFor("the hit count", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// (?s) lets .* cross line breaks. The count must stand on its own line and start
				// with 1 to 9, so a count of 0 fails the match.
				return shownText(main.getWindow().getDecorView()).matches("(?s).*\\n[1-9]\\d* Ergebnisse\\n.*");
			}
		});
		// Back from the main screen does not return to the splash
		ActivityInfo info = splash.getPackageManager().getActivityInfo(new ComponentName(splash, SydetoStartScreen.class), 0);
		assertTrue((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
	}

	@Test
	public void aTapOnTheSplashOpensOneMainScreen() throws Exception {
		SydetoStartScreen splash = Robolectric.buildActivity(SydetoStartScreen.class).setup().get();
		// A down and an up at the same point, 80 ms apart, form a tap. The looper is not idled, so
		// only the tap can have started anything.
		splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 300, 0));
		splash.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 160, 300, 0));
		assertEquals(SydetoAppDrawerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The second poll returns null, which proves the tap started exactly one activity.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
