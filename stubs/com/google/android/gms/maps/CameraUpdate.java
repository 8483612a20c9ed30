// Stand-in for Play Services maps' CameraUpdate (a small working replacement; the real SDK is not available).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Play Services maps' CameraUpdate: a camera move, made by CameraUpdateFactory and
 * carried out by GoogleMap.animateCamera. Here: fit a box into the view, less a padding.
 */
public final class CameraUpdate {

    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
