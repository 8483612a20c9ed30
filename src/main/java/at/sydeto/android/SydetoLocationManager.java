/*
 * Wraps the system LocationManager as a lazily created singleton. init stores the application
 * context and the service. isLocationPossible and requestSingleUpdate both go through
 * getEnabledProvider, which checks permissions and provider state on every call, so settings
 * changed later are seen without another init. Calling either method before init throws a
 * NullPointerException, because mContext is still null.
 */
package at.sydeto.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import at.sydeto.android.util.Log;

import pepper.android.location.EmptyLocationListener;

/**
 * Singleton that asks Android's LocationManager for single location fixes. init must run once,
 * from the application, before the first call.
 */
public class SydetoLocationManager {

	private Context mContext;
	private LocationManager mLocationManager;

	public static SydetoLocationManager instance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * The holder class is loaded only on the first instance() call, and JVM class initialization
	 * creates INSTANCE exactly once without explicit locking.
	 */
	private static class InstanceHolder {
		public static final SydetoLocationManager INSTANCE = new SydetoLocationManager();
	}

	private SydetoLocationManager() {
	}

	public void init(Context context) {
		// The application context lives as long as the process, so this singleton holds no
		// reference to an activity.
		mContext = context.getApplicationContext();
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * True when the app may use the location and the network or the GPS provider is enabled.
	 */
	public boolean isLocationPossible() {
		return getEnabledProvider() != null;
	}

	/**
	 * Asks for one fix, delivered to the listener on the main thread. When no provider can be
	 * used, the listener's onProviderDisabled is called at once. A null listener only asks for a
	 * fix, so that a later one comes faster.
	 */
	public void requestSingleUpdate(LocationListener listener) {
		if (listener == null) {
			listener = new EmptyLocationListener();
		}
		String provider = getEnabledProvider();
		if (provider == null) {
			Log.d(this, "no location provider enabled");
			// The network provider is always the one reported, even when GPS was also checked, so
			// callers cannot tell which provider is off.
			listener.onProviderDisabled(LocationManager.NETWORK_PROVIDER);
			return;
		}
		mLocationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
	}

	/**
	 * The network provider is preferred, as it gives a fix faster than GPS. GPS needs the fine
	 * location permission, the network provider either one.
	 */
	private String getEnabledProvider() {
		boolean fine = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		// Fine implies coarse. With only coarse granted and the network provider off, GPS is not
		// tried because fine is false, and null results. With fine granted, network is still tried
		// before GPS.
		boolean coarse = fine || mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		if (coarse && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			return LocationManager.NETWORK_PROVIDER;
		if (fine && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			return LocationManager.GPS_PROVIDER;
		return null;
	}
}
