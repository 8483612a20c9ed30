package pepper.android.location;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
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
			module = new LocationModule(this, getHookConnector());
		}
	}

	private final List<Location> mReceived = new ArrayList<Location>();

	private static Location at(double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(16.37);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void updatesFlowWhileTheHostIsStartedAndEndWhenItStops() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locations = Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create().start();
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
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		locations.simulateLocation(at(48.2));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		controller.stop();
		locations.simulateLocation(at(47.0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, mReceived.size());
		assertEquals(48.2, mReceived.get(0).getLatitude(), 0);
	}
}
