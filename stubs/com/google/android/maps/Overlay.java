// Stand-in for the Google Maps v1 add-on's Overlay (a small working replacement; the real SDK is not available).
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Stand-in for the Google Maps v1 add-on's Overlay: a layer that a MapView draws over the map
 * (first a shadow pass, then the normal pass) and hands touches and taps to. Every handler
 * answers "not handled" unless a subclass overrides it.
 */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }
}
