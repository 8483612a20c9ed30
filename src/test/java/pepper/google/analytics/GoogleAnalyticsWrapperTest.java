/*
 * Checks that the analytics session stays active while at least one activity that called
 * activateGAKeepAlive is started, and ends once the last of them stops.
 */
package pepper.google.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pepper.android.app.FragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsWrapperTest {

	public static class TrackedActivity extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			activateGAKeepAlive();
			super.onCreate(savedInstanceState);
		}
	}

	@Test
	public void sessionRunsWhileAnyKeepAliveActivityIsStarted() {
		// An IllegalStateException here is taken to mean a start has already happened, so the test
		// goes on either way.
		try {
			GoogleAnalyticsWrapper.instance().onApplicationStart(RuntimeEnvironment.getApplication(), "UA-TEST");
		} catch (IllegalStateException alreadyStartedByTheApplication) {
			// the application class did it
		}
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		ActivityController<TrackedActivity> first = Robolectric.buildActivity(TrackedActivity.class).setup();
		ActivityController<TrackedActivity> second = Robolectric.buildActivity(TrackedActivity.class).setup();
		assertTrue(tracker.isSessionActive());

		// Stopping only the first activity must leave the session active because the second is
		// still started; the session ends only after both stop.
		first.pause().stop();
		assertTrue(tracker.isSessionActive());
		second.pause().stop();
		assertFalse(tracker.isSessionActive());
	}
}
