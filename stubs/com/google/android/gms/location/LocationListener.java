// Stand-in for Play Services' location LocationListener (a small working replacement; the real SDK is not available).
package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play Services' location LocationListener: receives the locations asked for with
 * FusedLocationApi.requestLocationUpdates.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
