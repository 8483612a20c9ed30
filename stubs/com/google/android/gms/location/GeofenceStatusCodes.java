// Stand-in for Play Services' GeofenceStatusCodes (a small working replacement; the real SDK is not available).
package com.google.android.gms.location;

/**
 * Stand-in for Play Services' GeofenceStatusCodes: status codes of geofencing calls.
 */
public final class GeofenceStatusCodes {

    public static final int SUCCESS = 0;

    private GeofenceStatusCodes() {
    }
}
