/*
 * Checks that keepSessionAliveForSomeSeconds(5) keeps the tracker's session active for exactly
 * five seconds of main-looper time. A page tracked through the wrapper must reach the tracker's
 * recorded hits. The session must still be active at 4900 ms and must end once the full 5000 ms
 * have passed.
 */
package pepper.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsWrapperTest {

	@Test
	public void aTimedKeepAliveTracksUntilItsSecondsHavePassed() {
		GoogleAnalyticsWrapper ga = GoogleAnalyticsWrapper.instance();
		ga.onApplicationStart(RuntimeEnvironment.getApplication(), "UA-OLD", 10);
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();

		ga.keepSessionAliveForSomeSeconds(5);
		ga.trackPage("/old");
		List<String> hits = tracker.getTrackedHits();
		// Hits are recorded as "page:" plus the path. Only the last entry is checked, since
		// earlier hits may already be in the list.
		assertEquals("page:/old", hits.get(hits.size() - 1));

		// The two idleFor calls split the 5000 ms at the boundary, so the check fails if the
		// session ends even 100 ms early or late.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(tracker.isSessionActive());
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(tracker.isSessionActive());
	}
}
