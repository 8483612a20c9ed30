// Stand-in for Play Services' LocationServices (a small working replacement; the real SDK is not available).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play Services' LocationServices: the location API to build a GoogleApiClient with,
 * and the fused location and geofencing entry points, both over Android's LocationManager.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
