/*
 * Exercises the map view of the search results: opening it from the list's switch, tapping
 * markers, loading the next page, searching only the shown region, and leaving the screen while
 * markers are still prepared. Taps are placed by converting a location's coordinates into pixels
 * of the map view through its visible bounds. markerTask reads the fragment's current AsyncTask by
 * reflection. Tests compare that task's identity before and after an action to know that a new
 * marker pass was started and has finished. All data checks go through the SydetoEstateDataList
 * singleton that the map draws from.
 */
package at.sydeto.android.estatesearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.fragments.SydetoSearchResultMapFragment;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;
import at.sydeto.android.model.SydetoLocalisationModel;

import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResultMapTest extends SearchScreens {

	@Test
	public void aTappedMarkerOpensTheDetailsOfItsEstate() throws Exception {
		SydetoAppDrawerActivity main = searchFlats();
		SydetoSearchResultMapFragment map = showMap(main);
		// With the normal data set this location holds one estate, so its tap opens the details
		// rather than a list.
		SydetoLocalisationModel innsbruck = location(1031L);
		tap(map, innsbruck);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(SydetoEstateDetailsActivity.class.getName(), details.getComponent().getClassName());
		SydetoEstateDataList data = SydetoEstateDataList.instance();
		// The details receive the estate's position in the data list, not its object id.
		assertEquals(data.getPositionOfItem(data.getItemById(1031L)), details.getIntExtra("estate_data__model_position", -1));
	}

	@Test
	public void clustersOpenTheirListLoadMoreAndSearchTheShownRegion() throws Exception {
		fiveTimesTheEstates();
		SydetoAppDrawerActivity main = searchFlats();
		final SydetoSearchResultMapFragment map = showMap(main);
		// The five-fold copies keep 1031's coordinates, so one tap hits a location holding all
		// five and opens their list.
		tap(map, location(1031L));
		Intent cluster = shadowOf(main).getNextStartedActivity();
		assertEquals(SydetoEstateMapList.class.getName(), cluster.getComponent().getClassName());
		String[] ids = cluster.getStringArrayExtra(SydetoEstateMapList.IntentKey.OBJECT_IDS.name());
		// Only the set of ids is checked, not their order, hence the sort.
		java.util.Arrays.sort(ids);
		assertArrayEquals(new String[] { "1031", "11031", "21031", "31031", "41031" }, ids);

		final SydetoEstateDataList data = SydetoEstateDataList.instance();
		int locations = data.getLocationItems().size();
		// Kept so the wait below can tell the marker task started for the new page from the one
		// already there.
		final Object firstMarkers = markerTask(map);
		click(map.getView(), R.id.sydeto__searchresult_mapfragment_load_more_btn);
		waitRunning("the next page on the map", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				AsyncTask<?, ?, ?> markers = markerTask(map);
				// Both conditions must hold: the data must be complete and idle, and a fresh
				// marker task must have finished. Otherwise the location count could be read
				// before the new markers exist.
				return data.getLoadedCount() == 60 && !data.isLoading() && markers != firstMarkers
						&& markers.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		assertTrue(data.getLocationItems().size() > locations);
		// With all 60 loaded, the button for more is disabled.
		assertEquals(false, map.getView().findViewById(R.id.sydeto__searchresult_mapfragment_load_more_btn).isEnabled());

		// the map moved west, Vienna out of sight: the region's search leaves its flats out
		View surface = ((ViewGroup) map.getView()).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A drag of 190 pixels to the right, from x 10 to x 200, sent as one gesture with rising
		// event times.
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 100, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, 100, 0));
		// Lets the map handle the gesture and move its camera before the visible region is read.
		shadowOf(Looper.getMainLooper()).idle();
		final LatLngBounds region = map.getMap().getProjection().getVisibleRegion().latLngBounds;
		assertTrue(region.northeast.longitude < 16.2);
		click(map.getView(), R.id.sydeto__searchresult_mapfragment_load_mapregion_btn);
		waitRunning("the region's hits", new Callable<Boolean>() {
			public Boolean call() {
				return data.isSearchInMapRegion() && !data.isLoading() && data.getLoadedCount() > 0;
			}
		});
		// Fewer than the 60 hits of the full search, because the region's search counts only
		// estates inside it.
		assertTrue(data.getTotalCount() < 60);
		for (int i = 0; i < data.getLoadedCount(); i++) {
			// getLonE6 is divided by 1e6 so it compares in the same degrees as the bounds.
			double lng = data.getItemByPosition(i).getAdresse().getLonE6() / 1e6;
			assertTrue(lng + " outside", lng >= region.southwest.longitude && lng <= region.northeast.longitude);
		}
	}

	/** Leaving the screen while the map's markers are prepared: the preparation stops, it doesn't crash. */
	@Test
	public void leavingWhileMarkersArePreparedStopsThem() throws Exception {
		// Built by hand rather than through searchFlats, because the controller is needed later to
		// pause, stop and destroy the activity.
		ActivityController<SydetoAppDrawerActivity> app = startMain();
		SydetoAppDrawerActivity main = app.get();
		click(main.getSupportFragmentManager().findFragmentByTag("search_settings_fragment").getView(), R.id.sydeto__searchsettings__submitsearchbutton);
		final SydetoEstateDataList data = SydetoEstateDataList.instance();
		waitRunning("results", new Callable<Boolean>() {
			public Boolean call() {
				return data.getLoadedCount() > 0 && !data.isLoading();
			}
		});
		SydetoSearchResultMapFragment map = showMap(main);
		// The refresh starts a new download, and finishBackgroundTasks lets it complete before the
		// serial executor is blocked. That way only the marker task waits behind the hold.
		click(results(main), R.id.sydeto__searchresultmasterfragment__refresh_button);
		finishBackgroundTasks();
		// the markers' preparation waits until the screen is left
		CountDownLatch hold = holdSerialTasks();
		AsyncTask<?, ?, ?> before = markerTask(map);
		// A second of main-thread time lets the result list notice the finished refresh and start
		// a new marker task. That task is queued behind the held one and cannot run yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		AsyncTask<?, ?, ?> markers = markerTask(map);
		// AsyncTask reports RUNNING as soon as it has been executed, even while it still waits in
		// the serial queue.
		assertTrue(markers != before && markers.getStatus() == AsyncTask.Status.RUNNING);
		// The screen is torn down while the task is held; only afterwards is the task released and
		// run.
		app.pause().stop().destroy();
		hold.countDown();
		finishBackgroundTasks();
		try {
			// A cancelled task throws CancellationException from get, which passes. A failure
			// inside the task would surface as ExecutionException and fail the test.
			markers.get();
		} catch (CancellationException stopped) {
		}
	}

	/** Opens the map view of the results, as its switch does, once its markers are placed. */
	static SydetoSearchResultMapFragment showMap(SydetoAppDrawerActivity main) {
		click(results(main), R.id.sydeto__searchresult_map_switch);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The map fragment is a child of the result master fragment, not of the activity's
		// fragment manager.
		return (SydetoSearchResultMapFragment) main.getSupportFragmentManager().findFragmentByTag("searchresult_master_fragment")
				.getChildFragmentManager().findFragmentByTag("MAP_FRAGMENT_TAG");
	}

	static SydetoLocalisationModel location(long objid) {
		// Returns the first location whose id set contains the object; several estates can share
		// one location, as the copies do.
		for (SydetoLocalisationModel loc : SydetoEstateDataList.instance().getLocationItems()) {
			if (loc.getObjectIds().contains(objid)) {
				return loc;
			}
		}
		// A missing object fails the test at once instead of handing null to tap.
		throw new AssertionError("no location holds " + objid);
	}

	/** Taps the map where the location's marker is (the middle of a circle's marker, just above a point's pin). */
	static void tap(SydetoSearchResultMapFragment fragment, SydetoLocalisationModel loc) {
		View map = ((ViewGroup) fragment.getView()).getChildAt(0);
		LatLngBounds shown = fragment.getMap().getProjection().getVisibleRegion().latLngBounds;
		// Linear mapping into the map view: a longitude a quarter of the way from the west to the
		// east edge, on a 400-pixel-wide map, gives x = 100. y is measured down from the north
		// edge because screen y grows downwards.
		float x = (float) ((loc.getLon() - shown.southwest.longitude) / (shown.northeast.longitude - shown.southwest.longitude) * map.getWidth());
		float y = (float) ((shown.northeast.latitude - loc.getLat()) / (shown.northeast.latitude - shown.southwest.latitude) * map.getHeight());
		if (loc.getRadius() <= 1) {
			y -= 3;
		}
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the click handlers so a started activity can be read right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The map's last marker task: once it has finished, the camera has moved to the new markers. */
	static AsyncTask<?, ?, ?> markerTask(SydetoSearchResultMapFragment map) throws Exception {
		Field task = SydetoSearchResultMapFragment.class.getDeclaredField("mCurrentMarkerTask");
		// setAccessible lets the test read the field whatever its access modifier; renaming the
		// field breaks this helper.
		task.setAccessible(true);
		return (AsyncTask<?, ?, ?>) task.get(map);
	}
}
