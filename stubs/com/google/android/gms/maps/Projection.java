// Stand-in for Play Services maps' Projection (a small working replacement; the real SDK is not available).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Play Services maps' Projection: what the map's view shows, taken when
 * GoogleMap.getProjection was called.
 */
public final class Projection {

    private final VisibleRegion mVisibleRegion;

    Projection(VisibleRegion visibleRegion) {
        mVisibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}
