// Stand-in for Play Services' LocationRequest (a small working replacement; the real SDK is not available).
package com.google.android.gms.location;

/**
 * Stand-in for Play Services' LocationRequest: how often and how exactly locations are wanted.
 * The stand-in's FusedLocationApi picks Android's provider from the priority: high accuracy ->
 * GPS, balanced or low power -> network, no power -> passive.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long mInterval = 60L * 60L * 1000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        // Any int is stored. Play Services throws IllegalArgumentException for an unknown
        // priority.
        mPriority = priority;
        return this;
    }

    /** Wanted time between updates, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        // A negative interval is stored. Play Services throws IllegalArgumentException for one.
        mInterval = millis;
        return this;
    }

    public int getPriority() {
        return mPriority;
    }

    public long getInterval() {
        return mInterval;
    }
}
