// Stand-in for Play Services' Api (a small working replacement; the real SDK is not available).
package com.google.android.gms.common.api;

/**
 * Stand-in for Play Services' Api: names one API that a GoogleApiClient is built with.
 */
public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
