// Stand-in for the ViewServer debugging helper (a no-op replacement; the real helper is not available).
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ViewServer debugging helper (lets a view-hierarchy tool look at an app's
 * windows): debug builds register their activities with it. Here nothing serves the windows, so
 * every call does nothing.
 */
public class ViewServer {

    private static ViewServer sInstance;

    private ViewServer() {
    }

    public static synchronized ViewServer get(Context context) {
        if (sInstance == null) {
            sInstance = new ViewServer();
        }
        return sInstance;
    }

    public void addWindow(Activity activity) {
    }

    public void removeWindow(Activity activity) {
    }

    public void setFocusedWindow(Activity activity) {
    }
}
