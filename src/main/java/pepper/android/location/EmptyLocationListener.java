/*
 * Gives all four LocationListener methods empty bodies. An anonymous subclass can then override
 * just onLocationChanged, for instance, without writing stubs for the status and provider
 * callbacks.
 */
package pepper.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * LocationListener that ignores every callback; subclasses override only the ones they need.
 */
public class EmptyLocationListener implements LocationListener {

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

}
