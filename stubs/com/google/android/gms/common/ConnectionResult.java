// Stand-in for Play Services' ConnectionResult (a small working replacement; the real SDK is not available).
package com.google.android.gms.common;

/**
 * Stand-in for Play Services' ConnectionResult: the outcome of connecting to Play services. The
 * stand-in services are part of the app, so connecting always succeeds.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
