// Stand-in for Play Services maps' Marker (a small working replacement; the real SDK is not available).
package com.google.android.gms.maps.model;

/**
 * Stand-in for Play Services maps' Marker: one marker on a GoogleMap, made by
 * GoogleMap.addMarker. Each marker is its own identity (equal only to itself), so it can key a
 * map.
 */
public final class Marker {

    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    /** The options the marker was added with; the stand-in's GoogleMap draws it from them. */
    public MarkerOptions getOptions() {
        return mOptions;
    }
}
