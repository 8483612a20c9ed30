// Stand-in for the Google Analytics v1 SDK's GoogleAnalyticsTracker (a small working replacement; the real SDK is not available).
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Analytics v1 SDK's GoogleAnalyticsTracker: there is no analytics server,
 * so the tracker keeps what it is given in memory. Hits are kept only while a session runs
 * (startNewSession until stopSession), as "page:PATH" and "event:CATEGORY/ACTION/LABEL/VALUE";
 * getTrackedHits shows them, oldest first.
 */
public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";
    private static GoogleAnalyticsTracker sInstance;

    private final List<String> mHits = new ArrayList<String>();
    private String mAccountId;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsTracker();
        }
        return sInstance;
    }

    /** Starts a session for the account; hits are dispatched only when asked (here: kept). */
    public synchronized void startNewSession(String accountId, Context context) {
        startNewSession(accountId, -1, context);
    }

    /** Starts a session for the account with a dispatch period in seconds. */
    public synchronized void startNewSession(String accountId, int dispatchPeriodSecs, Context context) {
        mAccountId = accountId;
        // The dispatch period is only logged here; the real SDK sends the hits it has stored to
        // the server every that many seconds, while this stub never sends anything.
        Log.d(TAG, "session started for " + accountId + ", dispatch period " + dispatchPeriodSecs + " s");
    }

    public synchronized void stopSession() {
        mAccountId = null;
        Log.d(TAG, "session stopped");
    }

    public synchronized void trackPageView(String page) {
        track("page:" + page);
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        track("event:" + category + "/" + action + "/" + label + "/" + value);
    }

    /** Whether a session runs now. */
    public synchronized boolean isSessionActive() {
        return mAccountId != null;
    }

    /** The hits tracked during sessions, oldest first. */
    public synchronized List<String> getTrackedHits() {
        return Collections.unmodifiableList(new ArrayList<String>(mHits));
    }

    private void track(String hit) {
        if (mAccountId == null) {
            Log.d(TAG, "no session, dropped " + hit);
            return;
        }
        mHits.add(hit);
        Log.d(TAG, "tracked " + hit + " for " + mAccountId);
    }
}
