// Stand-in for the Google Maps v1 add-on's Projection (a small working replacement; the real SDK is not available).
package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps v1 add-on's Projection: converts between microdegree points and
 * the pixels of a MapView. The stand-in's MapView supplies a linear one.
 */
public interface Projection {

    /**
     * Writes the pixel position of the point into out (a new Point when out is null) and returns
     * it.
     */
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);

    /** Pixels that the given distance in meters covers along the equator. */
    float metersToEquatorPixels(float meters);
}
