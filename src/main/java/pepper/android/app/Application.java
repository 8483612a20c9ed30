/*
 * Base application that, on create, preloads AsyncTask, records whether the app is debuggable, and
 * starts HockeyApp crash reporting. The debug flag is static so other classes can read it through
 * DEBUG().
 */
package pepper.android.app;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public abstract class Application extends android.app.Application {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000; the long literal keeps the product in long arithmetic.
     */
    public static final long MSEC_PER_DAY = 24l /*h*/ * 60 /*min*/ * 60 /*sec*/ * 1000 /*ms*/;

    /**
     * False until onCreate sets it from the manifest flag; volatile so reads from other threads
     * see the update.
     */
    private static volatile boolean sDebugFlagHolder = false;

    @Override
    public void onCreate() {

        super.onCreate();

        // A failure to load the class is only logged; start-up goes on.
        try {
            // load the AsyncTask class early
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignored) {
            Log.w(this.getClass().getName(), "can't get class for AsyncTask: " + ignored);
        }

        // True when the FLAG_DEBUGGABLE bit is set in the application flags.
        sDebugFlagHolder = ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0;

        CrashManager.initialize(this, getHockeyAppId(), getHockeyAppCrashManagerListener());

    }

    protected abstract String getHockeyAppId();

    private static CrashManagerListener sHockeyAppCrashManagerListener;

    /**
     * Returns false if called before onCreate.
     */
    public static final boolean DEBUG() {

        return sDebugFlagHolder;

    }

    /**
     * Lazily builds one shared listener under the class lock, so every caller gets the same
     * instance.
     */
    public static synchronized CrashManagerListener getHockeyAppCrashManagerListener() {

        if (sHockeyAppCrashManagerListener == null) {

            sHockeyAppCrashManagerListener = new CrashManagerListener() {
                // Crash reports are uploaded without asking the user.
                public boolean shouldAutoUploadCrashes() {
                    return true;
                };
            };

        }

        return sHockeyAppCrashManagerListener;

    }

}
