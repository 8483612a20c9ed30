// Stand-in for the Google Maps v1 add-on's MapActivity (a small working replacement; the real SDK is not available).
package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps v1 add-on's MapActivity: the Activity base that hosts a MapView.
 * Subclasses say whether they show a route, and may say whether they show the user's location.
 */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();

    protected boolean isLocationDisplayed() {
        return false;
    }
}
