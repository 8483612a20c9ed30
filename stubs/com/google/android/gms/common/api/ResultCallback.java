// Stand-in for Play Services' ResultCallback (a small working replacement; the real SDK is not available).
package com.google.android.gms.common.api;

/**
 * Stand-in for Play Services' ResultCallback: receives the result of a PendingResult.
 */
public interface ResultCallback<R> {

    void onResult(R result);
}
