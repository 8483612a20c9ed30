/*
 * Each step depends on the one before. Advancing the clock lets the splash start the main screen,
 * and the wait holds back printing until the backend's answer is shown.
 */
package at.sydeto.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;
import at.sydeto.android.startscreen.SydetoStartScreen;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, the host here (README): the replacement backend on
 * loopback, then the manifest's launcher activity; follows the splash into the main screen and
 * prints what that screen shows once the backend has answered. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Host extends AppTest {

	@Test
	public void start() throws Exception {
		SydetoStartScreen splash = Robolectric.buildActivity(SydetoStartScreen.class).setup().get();
		// One second of looper time lets the splash's delayed switch fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		final SydetoAppDrawerActivity main = follow(splash, SydetoAppDrawerActivity.class);
		waitFor("the backend", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// (?s) lets .* cross lines, so the pattern finds a line of digits followed by
				// 'Ergebnisse' anywhere in the text.
				return shownText(main.getWindow().getDecorView()).matches("(?s).*\\n\\d+ Ergebnisse\\n.*");
			}
		});
		System.out.println("=== " + main.getTitle() + " ===\n" + shownText(main.getWindow().getDecorView()));
	}
}
