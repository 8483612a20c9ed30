// Stand-in for Play Services' Geofence (a small working replacement; the real SDK is not available).
package com.google.android.gms.location;

/**
 * Stand-in for Play Services' Geofence: a circle around a point, named by a request id, that
 * GeofencingApi watches for entering and leaving. Made with Geofence.Builder.
 */
public final class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private final String mRequestId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final long mExpiresAt;
    private final int mTransitionTypes;

    private Geofence(Builder builder) {
        mRequestId = builder.mRequestId;
        mLatitude = builder.mLatitude;
        mLongitude = builder.mLongitude;
        mRadius = builder.mRadius;
        mExpiresAt = builder.mDuration < 0 ? Long.MAX_VALUE
                : System.currentTimeMillis() + builder.mDuration;
        mTransitionTypes = builder.mTransitionTypes;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** Radius in meters. */
    public float getRadius() {
        return mRadius;
    }

    /** Wall-clock time (ms) after which the geofence is dropped. */
    public long getExpiresAt() {
        return mExpiresAt;
    }

    /** GEOFENCE_TRANSITION_ENTER and/or GEOFENCE_TRANSITION_EXIT, or-ed. */
    public int getTransitionTypes() {
        return mTransitionTypes;
    }

    @Override
    public String toString() {
        return "Geofence[" + mRequestId + " " + mLatitude + "," + mLongitude + " r=" + mRadius + "]";
    }

    public static final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private long mDuration = NEVER_EXPIRE;
        private int mTransitionTypes;
        private boolean mRegionSet;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            mRegionSet = true;
            return this;
        }

        /** Lifetime in milliseconds, or NEVER_EXPIRE. */
        public Builder setExpirationDuration(long durationMillis) {
            mDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (mRequestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (!mRegionSet) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (mTransitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            return new Geofence(this);
        }
    }
}
