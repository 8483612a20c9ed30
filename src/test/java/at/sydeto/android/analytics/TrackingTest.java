/*
 * Checks that page views reach both trackers and that the analytics session lasts exactly as long
 * as some activity does. The splash is driven by hand so it can be destroyed after the main screen
 * exists. The drawer's item 4 then opens the guide, and only tracker entries added during this
 * test are compared.
 */
package at.sydeto.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import at.sydeto.android.AppTest;
import at.sydeto.android.R;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;
import at.sydeto.android.startscreen.SydetoStartScreen;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import de.ixravan.mobile.SpringMobile;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends AppTest {

	@Test
	public void pagesReachOewaAndGaWhileAnActivityKeepsTheSessionOpen() throws Exception {
		GoogleAnalyticsTracker ga = GoogleAnalyticsTracker.getInstance();
		// Both trackers keep entries across tests, so the counts taken here mark where this test's
		// entries begin.
		int gaBefore = ga.getTrackedHits().size();
		int oewaBefore = SpringMobile.getCommitted().size();

		ActivityController<SydetoStartScreen> splash = Robolectric.buildActivity(SydetoStartScreen.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		ActivityController<SydetoAppDrawerActivity> main = Robolectric.buildActivity(SydetoAppDrawerActivity.class, next).setup();
		// the splash keeps no history: it goes, the main screen keeps the session
		splash.pause().stop().destroy();
		assertTrue(ga.isSessionActive());

		// a search, then a web guide from the drawer
		main.get().findViewById(R.id.sydeto__searchsettings__submitsearchbutton).performClick();
		ListView menu = (ListView) main.get().findViewById(R.id.sydeto_app_drawer_left_drawer);
		// Position 4 and id 4; the row view comes from the adapter, as the list itself would build
		// it.
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
		shadowOf(Looper.getMainLooper()).idle();

		List<String> pages = new ArrayList<String>();
		for (Map<String, Object> message : SpringMobile.getCommitted().subList(oewaBefore, SpringMobile.getCommitted().size())) {
			// Every new page message must carry the site name.
			assertEquals("sydeto", message.get("site"));
			pages.add((String) message.get("cp"));
		}
		assertTrue(pages.toString(), pages.contains("Service/Immobilien/Immobiliensuche"));
		// The guide page must be the last one sent.
		assertEquals("Service/Immobilien/Ratgeber", pages.get(pages.size() - 1));
		assertTrue(ga.getTrackedHits().subList(gaBefore, ga.getTrackedHits().size()).contains("page:/search"));

		// the last activity ends the session
		main.pause().stop().destroy();
		assertFalse(ga.isSessionActive());
	}
}
