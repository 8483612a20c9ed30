// Stand-in for Play Services maps' CameraUpdateFactory (a small working replacement; the real SDK is not available).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Play Services maps' CameraUpdateFactory.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * A move that centers the box and picks the highest zoom at which it fits into the view with
     * the given padding (pixels) on each side. Applying it throws IllegalStateException while
     * the map's view has no size yet.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
