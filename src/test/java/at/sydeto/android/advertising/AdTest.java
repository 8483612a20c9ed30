/*
 * Tests the ad widget against the replacement backend in three ways: a full search screen showing
 * the result list's ad, the metadata the meta task parses, and how often one ad is shown. The
 * first test polls the screen. The second calls doInBackground directly. The third runs tasks
 * inline, so each widget's fetch is done after one idle.
 */
package at.sydeto.android.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import at.sydeto.android.AppTest;
import at.sydeto.android.R;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	@Config(qualifiers = "h1200dp")
	public void theResultListsAdShowsItsImageAndItsTapOpensTheLink() throws Exception {
		final SydetoAppDrawerActivity main = Robolectric.buildActivity(SydetoAppDrawerActivity.class).setup().get();
		main.findViewById(R.id.sydeto__searchsettings__submitsearchbutton).performClick();
		// A one-element array, because the anonymous Callable can only write through a final
		// variable.
		final AdvertisementWidget[] ad = new AdvertisementWidget[1];
		waitFor("the ad image", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the result list shows once its poll (each second) finds the search done
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				ad[0] = find(main.getWindow().getDecorView());
				return ad[0] != null && ad[0].getDrawable() != null;
			}
		});
		ad[0].performClick();
		// The tap must open a view intent for the ad's link and then hide the widget.
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://localhost:18765/web/finanzierung.html", link.getDataString());
		assertEquals(View.GONE, ad[0].getVisibility());
	}

	@Test
	public void theMetaXmlGivesTheImageForTheDensityTheLinkTheCountsAndTheClickRule() {
		// Called directly on the test thread, so fetching and parsing are synchronous. The last
		// argument is the screen density, 160 or 320.
		AdvertisementMetaData low = new GetAdvertisementMetaAsyncTask(app, "1001", "detail", 160).doInBackground();
		assertEquals("http://localhost:18765/img/ad-detail.png", low.media);
		assertEquals("http://localhost:18765/web/bauen.html", low.link);
		assertEquals(10, low.maximum_show_time);
		assertEquals(0, low.counter);
		assertFalse(low.hide_if_clicked);
		AdvertisementMetaData high = new GetAdvertisementMetaAsyncTask(app, "1001", "detail", 320).doInBackground();
		// The higher density picks the @2x image.
		assertEquals("http://localhost:18765/img/ad-detail@2x.png", high.media);
		// The counter goes from 0 to 1 between two fetches of the same ad.
		assertEquals(1, high.counter);
		// no ad for the position: nothing to show
		AdvertisementMetaData none = new GetAdvertisementMetaAsyncTask(app, null, "nowhere", 160).doInBackground();
		assertNull(none.media);
		assertEquals(0, none.maximum_show_time);
	}

	@Test
	public void anAdIsShownUntilItsShowCountIsReached() {
		// AsyncTasks the widget starts then run at once on this thread.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// the middle ad of the details screen is shown three times
		for (int shown = 0; shown < 4; shown++) {
			AdvertisementWidget ad = new AdvertisementWidget(app);
			ad.setPos(AdvertisementWidget.AdvertisementPos.POS_DETAIL_MIDDLE);
			ad.setObjId("1001");
			shadowOf(Looper.getMainLooper()).idle();
			// A click listener marks a shown ad: widgets one to three get one and the fourth does
			// not.
			assertEquals("ad " + (shown + 1), shown < 3, ad.hasOnClickListeners());
		}
	}

	/**
	 * Searches depth-first in child order and returns the first widget found, or null.
	 */
	private static AdvertisementWidget find(View view) {
		if (view instanceof AdvertisementWidget) {
			return (AdvertisementWidget) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdvertisementWidget ad = find(((ViewGroup) view).getChildAt(i));
				if (ad != null) {
					return ad;
				}
			}
		}
		return null;
	}
}
