// Stand-in for Play Services maps' CameraPosition (a small working replacement; the real SDK is not available).
package com.google.android.gms.maps.model;

/**
 * Stand-in for Play Services maps' CameraPosition: where the map's camera looks (the center of
 * the view) and at which zoom level.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    /**
     * Only target and zoom, with no tilt or bearing and no null check on the target, unlike Play
     * Services.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
