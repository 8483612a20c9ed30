// Stand-in for Play Services' Status (a small working replacement; the real SDK is not available).
package com.google.android.gms.common.api;

/**
 * Stand-in for Play Services' Status: the status code of a finished call (0 is success).
 */
public final class Status {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + "}";
    }
}
