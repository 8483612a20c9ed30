package pepper.google.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zalroto.android.pepper.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Wraps {@link GoogleAnalyticsTracker} in order to manage the lifecycle of the
 * session. The session runs as long as at least one caller keeps it alive.
 * 
 */
public class GoogleAnalyticsWrapper {

	/**
	 * Created lazily by instance(). Only that method is synchronized, and the set of active
	 * callers has no locking. The timed stop already runs on the main thread, so other calls are
	 * expected there too.
	 */
	private static GoogleAnalyticsWrapper INSTANCE = null;

	public static synchronized GoogleAnalyticsWrapper instance() {
		if (INSTANCE == null) {
			INSTANCE = new GoogleAnalyticsWrapper();
		}
		return INSTANCE;
	}

	/**
	 * {@link Handler} on the main looper that stops a timed keep-alive after a
	 * delay.
	 * 
	 */
	private static class KeepAliveTimeoutHandler extends Handler {
		public KeepAliveTimeoutHandler() {
			super(Looper.getMainLooper());
		}

		/**
		 * The delay is in milliseconds, so 30 seconds becomes 30000. Large values overflow the
		 * int.
		 */
		public void scheduleStopSession(final GoogleAnalyticsWrapper caller, final Object key, int seconds) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Releases the key that this call of keepSessionAliveForSomeSeconds
					// registered.
					caller.giveSessionLeaveToStop(key);
				}
			}, seconds * 1000);
		}
	}

	private Context mContext;

	private String mApiKey;

	private boolean mUseDispatchIntervalSecs;

	private int mDispatchIntervalSecs;

	/**
	 * The session runs while this set is non-empty. Because it is a set, a caller added twice
	 * needs only one release.
	 */
	private Set<Object> mActiveActivities;

	private KeepAliveTimeoutHandler mKeepAliveTimeoutHandler;

	public GoogleAnalyticsWrapper() {
		mContext = null;
		mApiKey = null;
		mUseDispatchIntervalSecs = false;
		mDispatchIntervalSecs = 0;
		mActiveActivities = new HashSet<Object>(3);
		mKeepAliveTimeoutHandler = new KeepAliveTimeoutHandler();
	}

	/**
	 * May only be called once, from Application.onCreate().
	 * 
	 * @param apiKey
	 */
	public void onApplicationStart(Context context, String apiKey) {
		// A null context doubles as the "not yet started" flag, so a second call to either
		// overload fails.
		if (mContext != null) {
			throw new IllegalStateException("onApplicationStart(..) may only be called once from Application.onCreate()");
		}

		// Only the application context is kept, so this long-lived singleton holds no activity.
		mContext = context.getApplicationContext();
		mApiKey = apiKey;
	}

	/**
	 * May only be called once, from Application.onCreate(). Sessions will be
	 * started with the given dispatch interval.
	 * 
	 * @param apiKey
	 */
	public void onApplicationStart(Context context, String apiKey, int dispatchIntervalSecs) {
		if (mContext != null) {
			throw new IllegalStateException("onApplicationStart(..) may only be called once from Application.onCreate()");
		}

		mContext = context.getApplicationContext();
		mApiKey = apiKey;
		mUseDispatchIntervalSecs = true;
		mDispatchIntervalSecs = dispatchIntervalSecs;
	}

	/**
	 * Starts a new session. Chooses the dispatchIntervalSecs variant if
	 * specified
	 * 
	 * @see GoogleAnalyticsWrapper#onApplicationStart(Context, String, int)
	 */
	private void startNewSession() {
		Log.d(this, "GoogleAnalytics: startNewSession()");
		if (mUseDispatchIntervalSecs) {
			GoogleAnalyticsTracker.getInstance().startNewSession(mApiKey, mDispatchIntervalSecs, mContext);
		} else {
			GoogleAnalyticsTracker.getInstance().startNewSession(mApiKey, mContext);
		}
	}

	/**
	 * Stops the current session.
	 */
	private void stopSession() {
		Log.d(this, "GoogleAnalytics: stopSession()");
		GoogleAnalyticsTracker.getInstance().stopSession();
	}

	/**
	 * Keeps the session alive for the given caller, e.g. from an activity's
	 * onResume(). If this is the first caller, the session will be started. The
	 * session will only be stopped as soon as all (!) callers called
	 * {@link GoogleAnalyticsWrapper#giveSessionLeaveToStop(Object)}.
	 * 
	 * @param activeActivity
	 */
	public void keepSessionAlive(Object activeActivity) {
		// Checked before adding, so a session starts only when the set goes from empty to
		// non-empty. A repeated caller does not restart it.
		if (mActiveActivities.isEmpty()) {
			startNewSession();
		}
		mActiveActivities.add(activeActivity);
	}

	/**
	 * Keeps the session alive for the given number of seconds.
	 * 
	 * @param seconds
	 */
	public void keepSessionAliveForSomeSeconds(int seconds) {
		// Every timed call has its own key, so overlapping calls of 10 and 60 seconds keep the
		// session for 60 seconds.
		Object key = new Object();
		keepSessionAlive(key);
		mKeepAliveTimeoutHandler.scheduleStopSession(this, key, seconds);
	}

	/**
	 * Gives back leave to stop the session. It will only be stopped as soon as
	 * all (!) callers of
	 * {@link GoogleAnalyticsWrapper#keepSessionAlive(Object)} called this method.
	 * 
	 * @param inactiveActivity
	 */
	public void giveSessionLeaveToStop(Object inactiveActivity) {
		// Removing an unknown caller does nothing, but if the set is empty afterwards,
		// stopSession() is still called.
		mActiveActivities.remove(inactiveActivity);
		if (mActiveActivities.isEmpty()) {
			stopSession();
		}
	}

	/**
	 * 
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	public void trackEvent(String category, String action, String label, int value) {
		GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, value);
	}

	/**
	 * Tracks a page view for the specified page
	 * 
	 * @param page
	 */
	public void trackPage(String page) {
		GoogleAnalyticsTracker.getInstance().trackPageView(page);
	}

}
