// Stand-in for Play Services' GeofencingApi (a small working replacement; the real SDK is not available).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Services' GeofencingApi (LocationServices.GeofencingApi): watches the added
 * geofences with locations from all of Android's LocationManager providers, for as long as any
 * geofence is left (adding needs location permission: without it the SecurityException reaches
 * the caller). When a location enters or leaves a geofence whose transition types ask for that,
 * the geofence's PendingIntent is sent with EXTRA_TRANSITION (Geofence.GEOFENCE_TRANSITION_*),
 * EXTRA_REQUEST_IDS (String[]) and EXTRA_LOCATION. A location already inside at the first fix
 * counts as entering. Expired geofences are dropped. An added id replaces an earlier one.
 */
public final class GeofencingApi {

    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_REQUEST_IDS";
    public static final String EXTRA_LOCATION = "com.google.android.gms.location.EXTRA_LOCATION";

    /**
     * Geofences live only in this map, so they end with this process. Play Services keeps added
     * geofences after the app's process has gone, until they expire or are removed.
     */
    private final Map<String, Watched> mGeofences = new LinkedHashMap<String, Watched>();
    private Context mContext;
    private LocationManager mManager;

    private final android.location.LocationListener mTransport = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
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
    };

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            PendingIntent pendingIntent) {
        LocationManager manager = FusedLocationProviderApi.locationManager(client);
        if (pendingIntent == null) {
            throw new NullPointerException("PendingIntent must not be null.");
        }
        List<Geofence> geofences = request.getGeofences();
        if (mManager == null) {
            for (String provider : manager.getAllProviders()) {
                // Every Android provider is asked for updates as often as it can give them, and
                // this goes on while any geofence remains. Play Services watches geofences with
                // its own low-power fused location engine instead.
                manager.requestLocationUpdates(provider, 0, 0, mTransport, Looper.getMainLooper());
            }
            mManager = manager;
            mContext = client.getContext();
        }
        for (Geofence geofence : geofences) {
            mGeofences.put(geofence.getRequestId(), new Watched(geofence, pendingIntent));
        }
        // The result is always SUCCESS, and there is no cap on how many geofences are kept. Play
        // Services allows at most 100 per app and can report failure codes such as
        // GEOFENCE_NOT_AVAILABLE.
        return new PendingResult<Status>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        FusedLocationProviderApi.locationManager(client);
        for (String id : requestIds) {
            mGeofences.remove(id);
        }
        stopIfEmpty();
        return new PendingResult<Status>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    private void check(Location location) {
        long now = System.currentTimeMillis();
        Map<PendingIntent, List<String>> entered = new LinkedHashMap<PendingIntent, List<String>>();
        Map<PendingIntent, List<String>> left = new LinkedHashMap<PendingIntent, List<String>>();
        float[] distance = new float[1];
        for (Iterator<Watched> it = mGeofences.values().iterator(); it.hasNext(); ) {
            Watched watched = it.next();
            Geofence geofence = watched.geofence;
            if (now > geofence.getExpiresAt()) {
                it.remove();
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.getLatitude(), geofence.getLongitude(), distance);
            boolean inside = distance[0] <= geofence.getRadius();
            boolean changed = watched.inside == null ? inside : watched.inside != inside;
            watched.inside = inside;
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if (changed && (geofence.getTransitionTypes() & transition) != 0) {
                Map<PendingIntent, List<String>> target = inside ? entered : left;
                if (!target.containsKey(watched.pendingIntent)) {
                    target.put(watched.pendingIntent, new ArrayList<String>());
                }
                target.get(watched.pendingIntent).add(geofence.getRequestId());
            }
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(left, Geofence.GEOFENCE_TRANSITION_EXIT, location);
        stopIfEmpty();
    }

    private void send(Map<PendingIntent, List<String>> events, int transition, Location location) {
        for (Map.Entry<PendingIntent, List<String>> event : events.entrySet()) {
            Intent fillIn = new Intent();
            fillIn.putExtra(EXTRA_TRANSITION, transition);
            fillIn.putExtra(EXTRA_REQUEST_IDS, event.getValue().toArray(new String[0]));
            fillIn.putExtra(EXTRA_LOCATION, location);
            try {
                event.getKey().send(mContext, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                // Nobody listens any more: the geofences of this intent are dropped.
                for (String id : event.getValue()) {
                    mGeofences.remove(id);
                }
            }
        }
    }

    private void stopIfEmpty() {
        if (mGeofences.isEmpty() && mManager != null) {
            mManager.removeUpdates(mTransport);
            mManager = null;
            mContext = null;
        }
    }

    private static final class Watched {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        /** Whether the last location was inside; null before the first location. */
        Boolean inside;

        Watched(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }
}
