/*
 * Keeps one process-wide Google Analytics session, counted by holder objects. onApplicationStart
 * must run once, before any session starts, to store the application context, the API key and an
 * optional dispatch interval. keepSessionAlive adds a holder, giveSessionLeaveToStop removes one,
 * and the tracker is started or stopped on the empty and non-empty edges of the holder set. Timed
 * holders are released by a Handler on the main looper. Only instance() is synchronized, and the
 * holder set is a plain HashSet.
 */
package pepper.android.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zalroto.android.pepper.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a Google Analytics session open while at least one registered object is active;
 * the session is started with the first and stopped after the last one leaves.
 */
@Deprecated
public class GoogleAnalyticsWrapper {

    /**
     * Created lazily by instance() and never reset.
     */
    private static GoogleAnalyticsWrapper INSTANCE = null;

    /**
     * Non-null once onApplicationStart has run; either overload checks it to refuse a second call.
     */
    private Context mContext = null;
    private String mApiKey = null;

    /**
     * True only after the three-argument onApplicationStart, which selects the tracker overload
     * that takes an interval.
     */
    private boolean mUseDispatchIntervalSecs = false;
    private int mDispatchIntervalSecs = 0;

    /**
     * Set semantics: adding the same holder twice counts once, and one remove releases it.
     */
    private Set<Object> mActiveActivities = new HashSet<Object>(3);

    /**
     * Built at field initialization and bound to the main looper, so delayed stops run on the main
     * thread whatever thread scheduled them.
     */
    private KeepAliveTimeoutHandler mKeepAliveTimeoutHandler = new KeepAliveTimeoutHandler();

    public static synchronized GoogleAnalyticsWrapper instance() {

        if (INSTANCE == null) {
            INSTANCE = new GoogleAnalyticsWrapper();
        }

        return INSTANCE;

    }

    public void onApplicationStart(Context context, String apiKey) {

        if (mContext != null) throw new IllegalStateException("onApplicationStart(..) may only be called once from Application.onCreate()");

        mContext = context.getApplicationContext();
        mApiKey = apiKey;

    }

    public void onApplicationStart(Context context, String apiKey, int dispatchIntervalSecs) {

        if (mContext != null) throw new IllegalStateException("onApplicationStart(..) may only be called once from Application.onCreate()");

        mContext = context.getApplicationContext();
        mApiKey = apiKey;

        mUseDispatchIntervalSecs = true;
        mDispatchIntervalSecs = dispatchIntervalSecs;

    }

    private void startNewSession() {

        Log.d(this, "GoogleAnalytics: startNewSession()");

        // Chooses the tracker overload with an explicit dispatch interval only when one was given
        // at start.
        if (mUseDispatchIntervalSecs) {
            GoogleAnalyticsTracker.getInstance().startNewSession(mApiKey, mDispatchIntervalSecs, mContext);
        } else {
            GoogleAnalyticsTracker.getInstance().startNewSession(mApiKey, mContext);
        }

    }

    private void stopSession() {

        Log.d(this, "GoogleAnalytics: stopSession()");

        GoogleAnalyticsTracker.getInstance().stopSession();

    }

    private static class KeepAliveTimeoutHandler extends Handler {

        public KeepAliveTimeoutHandler() {

            super(Looper.getMainLooper());

        }

        /**
         * The delay is secs * 1000 milliseconds, e.g. 5 gives 5000.
         */
        public void scheduleStopSession(final GoogleAnalyticsWrapper caller, final Object key, int secs) {

            postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        caller.giveSessionLeaveToStop(key);
                    }
                },
                secs * 1000
            );

        }

    }


    /**
     * The session starts only when the set goes from empty to non-empty; adding a holder already
     * present does nothing more.
     */
    public void keepSessionAlive(Object activeActivity) {

        if (mActiveActivities.isEmpty()) {
            startNewSession();
        }

        mActiveActivities.add(activeActivity);

    }

    /**
     * Each call is its own holder, so overlapping calls keep the session until the last timeout
     * fires.
     */
    public void keepSessionAliveForSomeSeconds(int secs) {

        // A fresh Object cannot equal any other holder, so this timeout releases only its own
        // entry.
        Object key = new Object();
        keepSessionAlive(key);

        mKeepAliveTimeoutHandler.scheduleStopSession(this, key, secs);

    }

    /**
     * If the set is empty after the remove, stopSession is called, including when the holder was
     * never present or was already removed.
     */
    public void giveSessionLeaveToStop(Object inactiveActivity) {

        mActiveActivities.remove(inactiveActivity);

        if (mActiveActivities.isEmpty()) {
            stopSession();
        }

    }

    /**
     * Goes straight to the tracker whether or not a session is open.
     */
    public void trackEvent(String category, String action, String label, int value) {
        GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, value);
    }

    public void trackPage(String page) {
        GoogleAnalyticsTracker.getInstance().trackPageView(page);
    }

}
