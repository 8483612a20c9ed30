/*
 * Exercises LocationModule inside a FragmentActivity host, using Robolectric's shadow location
 * manager as the source of fixes and the recorded broadcasts as geofence transitions. The tests
 * cover updates that flow only while the host is started, adding, monitoring and removing a
 * geofence, an add that is rejected, and pending requests failed by a lost connection. Status
 * callbacks append their codes to mStatuses in order. Successes give 0, and the rejected cases
 * give 13.
 */
package pepper.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import pepper.android.app.FragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationModuleTest {

	public static class HostActivity extends FragmentActivity {
		LocationModule module;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The module is built after super.onCreate and gets the host's hook connector, so it
			// follows the host's lifecycle.
			module = new LocationModule(this, getHookConnector());
		}
	}

	private final List<Location> mReceived = new ArrayList<Location>();

	/**
	 * Builds a GPS fix at the given latitude, with a fixed longitude and the current time.
	 */
	private static Location at(double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(16.37);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void updatesFlowWhileTheHostIsStartedAndEndWhenItStops() {
		// The permission is granted and the GPS provider enabled, so the request can reach the
		// location manager.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locations = Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// The host is created and started but never resumed. A started host is enough for updates
		// to flow.
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create().start();
		// An interval of 0 asks for every fix as it arrives.
		controller.get().module.requestLocationUpdates(
				LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(0),
				new LocationModule.LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						mReceived.add(location);
					}

					@Override
					public void onError(int statusCode) {
					}
				});
		// Idling lets the request be set up before the first fix is simulated.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		locations.simulateLocation(at(48.2));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Stopping the host ends the updates, so the second fix at 47.0 never arrives and only the
		// first one is recorded.
		controller.stop();
		locations.simulateLocation(at(47.0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, mReceived.size());
		assertEquals(48.2, mReceived.get(0).getLatitude(), 0);
	}

	private final List<Integer> mStatuses = new ArrayList<Integer>();

	/**
	 * Appends each status code in the order the callbacks run, so a test can compare the whole
	 * sequence.
	 */
	private final ResultCallback<Status> mStatusCallback = new ResultCallback<Status>() {
		@Override
		public void onResult(Status status) {
			mStatuses.add(status.getStatusCode());
		}
	};

	private void addHome(LocationModule module, PendingIntent pendingIntent) {
		// A 500 m circle around the same point the fixes use, reporting entry only. The idle that
		// follows lets the result callback run.
		module.addGeofences(new GeofencingRequest.Builder().addGeofence(new Geofence.Builder().setRequestId("home")
				.setCircularRegion(48.2, 16.37, 500).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()).build(),
				pendingIntent, mStatusCallback);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aGeofenceIsMonitoredAndDeliversItsTransitionUntilRemoved() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locations = Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationModule module = Robolectric.buildActivity(HostActivity.class).create().start().get().module;

		// The broadcast PendingIntent carries the action "GEOFENCE", so the transition shows up
		// among the app's broadcasts.
		addHome(module, PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, new Intent("GEOFENCE"), 0));
		assertTrue(module.isCurrentlyMonitoringGeofence("home"));
		// A fix at the circle's centre lies inside it, which fires the entry broadcast with the
		// transition type and request id as extras.
		locations.simulateLocation(at(48.2));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent transition = sent.get(sent.size() - 1);
		assertEquals("GEOFENCE", transition.getAction());
		assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, transition.getIntExtra(GeofencingApi.EXTRA_TRANSITION, 0));
		assertEquals("home", transition.getStringArrayExtra(GeofencingApi.EXTRA_REQUEST_IDS)[0]);

		// Removal by id ends the monitoring. Add and remove each report 0, hence two zeros.
		module.removeGeofencesById(Arrays.asList("home"), mStatusCallback);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(module.isCurrentlyMonitoringGeofence("home"));
		assertEquals(Arrays.asList(0, 0), mStatuses);
	}

	@Test
	public void anAddThatTheServiceRejectsIsReportedAndNotMonitored() {
		// No permission is granted here, and no PendingIntent is given to the add.
		LocationModule module = Robolectric.buildActivity(HostActivity.class).create().start().get().module;

		addHome(module, null);

		// The add is answered with 13, and the geofence is not recorded as monitored.
		assertEquals(Arrays.asList(13), mStatuses);
		assertFalse(module.isCurrentlyMonitoringGeofence("home"));
	}

	@Test
	public void requestsFailedWithTheConnectionAreNotSentAgainOnTheNextOne() {
		// The host is only created, not started, so both requests are still pending when the
		// connection fails.
		LocationModule module = Robolectric.buildActivity(HostActivity.class).create().get().module;
		module.addGeofences(new GeofencingRequest.Builder().addGeofence(new Geofence.Builder().setRequestId("home")
				.setCircularRegion(48.2, 16.37, 500).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()).build(),
				null, mStatusCallback);
		module.removeGeofencesById(Arrays.asList("home"), mStatusCallback);
		// The failure answers each pending request exactly once with 13, in the order they were
		// made.
		module.onConnectionFailed(null);
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList(13, 13), mStatuses);
	}
}
