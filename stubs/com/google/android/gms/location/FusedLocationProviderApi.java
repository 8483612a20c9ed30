// Stand-in for Play Services' FusedLocationProviderApi (a small working replacement; the real SDK is not available).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Services' FusedLocationProviderApi (LocationServices.FusedLocationApi): hands
 * location work on to Android's LocationManager. Updates go to the listener on the main thread
 * and stop when the client disconnects. Calls need a connected client.
 */
public final class FusedLocationProviderApi {

    private final Map<LocationListener, Transport> mTransports = new HashMap<LocationListener, Transport>();

    FusedLocationProviderApi() {
    }

    /** The newest location any provider knows, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // this provider is not permitted; ask the others
            }
        }
        return best;
    }

    /** A listener asked for again gets the new request in place of the old one. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = locationManager(client);
        removeLocationUpdates(client, listener);
        Transport transport = new Transport(client, manager, listener);
        // Only the priority and the interval are used. One platform provider is picked, and the
        // distance filter is always 0. Nothing is returned, where the real API fuses its sources,
        // honours the other request settings and returns a PendingResult.
        manager.requestLocationUpdates(provider(manager, request.getPriority()), request.getInterval(), 0,
                transport, Looper.getMainLooper());
        mTransports.put(listener, transport);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        locationManager(client);
        Transport transport = mTransports.remove(listener);
        if (transport != null) {
            transport.mManager.removeUpdates(transport);
        }
    }

    static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String provider(LocationManager manager, int priority) {
        String provider;
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                provider = LocationManager.GPS_PROVIDER;
                break;
            case LocationRequest.PRIORITY_NO_POWER:
                provider = LocationManager.PASSIVE_PROVIDER;
                break;
            default:
                provider = LocationManager.NETWORK_PROVIDER;
                break;
        }
        List<String> providers = manager.getAllProviders();
        return providers.contains(provider) ? provider : LocationManager.PASSIVE_PROVIDER;
    }

    private final class Transport implements android.location.LocationListener {
        private final GoogleApiClient mClient;
        private final LocationManager mManager;
        private final LocationListener mListener;

        Transport(GoogleApiClient client, LocationManager manager, LocationListener listener) {
            mClient = client;
            mManager = manager;
            mListener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // The real API ends updates as soon as the client disconnects. Here the platform
            // registration stays until the next fix arrives.
            if (!mClient.isConnected()) {
                // The client has disconnected since: its updates end here.
                mManager.removeUpdates(this);
                if (mTransports.get(mListener) == this) {
                    mTransports.remove(mListener);
                }
                return;
            }
            mListener.onLocationChanged(location);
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
}
