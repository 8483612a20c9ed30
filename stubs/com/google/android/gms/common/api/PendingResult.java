// Stand-in for Play Services' PendingResult (a small working replacement; the real SDK is not available).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play Services' PendingResult: the result of a call, handed to the callback that is
 * set on it. As with the real services, the callback runs later, on the main thread.
 */
public final class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
