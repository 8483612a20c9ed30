// Stand-in for Play Services maps' VisibleRegion (a small working replacement; the real SDK is not available).
package com.google.android.gms.maps.model;

/**
 * Stand-in for Play Services maps' VisibleRegion: the part of the map that the view shows, as a
 * box.
 */
public final class VisibleRegion {

    /**
     * Only the box, without the four corner points that Play Services' VisibleRegion also holds.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
