// Stand-in for the SpringMobile SDK's QSI client (a small working replacement; the real SDK is not available).
package de.ixravan.mobile.qsi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the SpringMobile SDK's QSI client. There is no survey server: the client keeps
 * the next-check time and the device id in the SharedPreferences file PREFERENCES and the app info
 * it is given in memory. A sample payload is answered only when the plain local setting
 * KEY_SAMPLE_PAYLOAD of that file holds one (a JSON text, e.g. set by a test) and tracking is on;
 * otherwise the answer holds no sample. The device id is the advert id once set, else an id made
 * once for this installation. As with a network client, callbacks run later, on the main thread.
 */
public class QSIClientImpl implements QSIClient {

    public static final String PREFERENCES = "de.ixravan.mobile.qsi";
    public static final String KEY_SAMPLE_PAYLOAD = "sample_payload";
    private static final String KEY_NEXT_CHECK_AT = "next_check_at";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String TAG = "QSIClient";

    private final SharedPreferences mPreferences;
    private final String mApplication;
    private final String mUserAgent;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile String mAdvertId;
    private volatile AppInfo mAppInfo;
    private volatile boolean mTracking = true;
    private volatile boolean mDebug;

    public QSIClientImpl(Context context, String application, String userAgent) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mApplication = application;
        mUserAgent = userAgent;
    }

    public void setAdvertId(String advertId) {
        mAdvertId = advertId;
    }

    public void setAppInfo(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public void setTracking(boolean tracking) {
        mTracking = tracking;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    @Override
    public void getAppInfo(final Callback<AppInfo> callback) {
        final AppInfo appInfo = mAppInfo;
        deliver(new Runnable() {
            @Override
            public void run() {
                if (appInfo == null) {
                    callback.error(new IllegalStateException("no app info for " + mApplication));
                } else {
                    callback.success(appInfo);
                }
            }
        });
    }

    @Override
    public void getDeviceIdentifier(final Callback<String> callback) {
        String advertId = mAdvertId;
        final String id;
        if (advertId != null && advertId.length() > 0) {
            id = advertId;
        } else {
            synchronized (this) {
                String stored = mPreferences.getString(KEY_DEVICE_ID, null);
                if (stored == null) {
                    stored = UUID.randomUUID().toString();
                    mPreferences.edit().putString(KEY_DEVICE_ID, stored).commit();
                }
                id = stored;
            }
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.success(id);
            }
        });
    }

    @Override
    public void getNextCheck(final Callback<Nextcheck> callback) {
        long millis = mPreferences.getLong(KEY_NEXT_CHECK_AT, 0L) - System.currentTimeMillis();
        final long delta = millis > 0 ? (millis + 999) / 1000 : millis / 1000;
        final String payload = mTracking ? mPreferences.getString(KEY_SAMPLE_PAYLOAD, null) : null;
        debug("next check in " + delta + " s, sample " + (payload != null));
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.success(new Nextcheck(delta, payload));
            }
        });
    }

    @Override
    public void setNextCheck(long nc, final Callback<Void> callback) {
        mPreferences.edit().putLong(KEY_NEXT_CHECK_AT, System.currentTimeMillis() + nc * 1000L).commit();
        debug("next check set to " + nc + " s from now");
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.success(null);
            }
        });
    }

    private void deliver(Runnable answer) {
        mHandler.post(answer);
    }

    private void debug(String message) {
        if (mDebug) {
            Log.d(TAG, message + " (" + mUserAgent + ")");
        }
    }
}
