// Stand-in for the SpringMobile measurement SDK's tracker (a small working replacement; the real SDK is not available).
package de.ixravan.mobile;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SpringMobile measurement SDK's tracker. There is no measurement server: while
 * tracking is on (the default), each committed message is kept in memory, a copy with the
 * tracker's site added under "site", and getCommitted shows all trackers' messages, oldest first.
 * The device ids that subclasses read are filled in here: androidId from Android's settings;
 * there is no advertising id, so advertisingId stays null and gidDoneFlag is set at once.
 */
public class SpringMobile {

    private static final String TAG = "SpringMobile";
    private static final String VERSION = "1.0-stand-in";
    private static final List<Map<String, Object>> sCommitted = new ArrayList<Map<String, Object>>();

    private final String mSite;
    protected String userAgentString;
    protected volatile String androidId;
    protected volatile String advertisingId;
    protected volatile boolean gidDoneFlag;
    protected String appVersion;
    protected String appName;

    private volatile boolean mTracking = true;
    private volatile boolean mDebug;

    public SpringMobile(String site, String application, Context context) {
        this.mSite = site;
        this.appName = application;
        this.userAgentString = TAG + "/" + VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.gidDoneFlag = true;
    }

    public String getVersion() {
        return VERSION;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setTracking(boolean tracking) {
        mTracking = tracking;
    }

    public boolean isTracking() {
        return mTracking;
    }

    public void commit(Map<String, Object> metrics) {
        if (!mTracking) {
            debug("tracking is off, dropped " + metrics);
            return;
        }
        Map<String, Object> message = new HashMap<String, Object>(metrics);
        message.put("site", mSite);
        synchronized (sCommitted) {
            sCommitted.add(message);
        }
        debug("committed " + message);
    }

    /** Every tracker's committed messages, oldest first. */
    public static List<Map<String, Object>> getCommitted() {
        synchronized (sCommitted) {
            return Collections.unmodifiableList(new ArrayList<Map<String, Object>>(sCommitted));
        }
    }

    /** One-way hex digest (MD5) of an id, so that the id itself is not sent. */
    public static String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void debug(String message) {
        if (mDebug) {
            Log.d(TAG, message);
        }
    }
}
