// Stand-in for the Google Maps v1 add-on's MapController (a small working replacement; the real SDK is not available).
package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's MapController: moves the center and changes the zoom
 * level of its MapView.
 */
public class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mMapView.setCenter(point);
    }

    /** Returns the zoom level that was set after clamping to the allowed range. */
    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }

    /**
     * Picks the highest zoom level at which the given spans (microdegrees) fit into the view. If
     * the view has no size yet, this is done as soon as it gets one.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mMapView.zoomToSpan(latSpanE6, lonSpanE6);
    }
}
