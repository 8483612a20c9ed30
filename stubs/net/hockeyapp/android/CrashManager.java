// Stand-in for the HockeyApp SDK's CrashManager (a small working replacement; the real SDK is not available).
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Stand-in for the HockeyApp SDK's CrashManager. There is no crash server: initialize remembers
 * where reports go (the app's files folder) and makes ExceptionHandler catch uncaught exceptions;
 * execute hands saved reports on, which here means writing them to the log and deleting them, and
 * only when the listener allows sending without asking (otherwise they stay).
 */
public class CrashManager {

    static final String TAG = "HockeyApp";
    static final String SUFFIX = ".stacktrace";

    private static File sFolder;
    private static String sAppIdentifier;

    private CrashManager() {
    }

    public static void initialize(Context context, String appIdentifier, CrashManagerListener listener) {
        synchronized (CrashManager.class) {
            sFolder = context.getFilesDir();
            sAppIdentifier = appIdentifier;
        }
        ExceptionHandler.install(listener);
    }

    public static void execute(Context context, CrashManagerListener listener) {
        initialize(context, sAppIdentifier, listener);
        File[] reports = folder().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(SUFFIX);
            }
        });
        if (reports == null || reports.length == 0) {
            return;
        }
        // Reports are only kept and logged when sending is not automatic; the real SDK would
        // instead ask the user in a dialog before sending them.
        if (listener == null || !listener.shouldAutoUploadCrashes()) {
            Log.i(TAG, reports.length + " crash report(s) kept until sending is allowed");
            return;
        }
        // Nothing is uploaded: each report is only logged and then deleted, whereas the real SDK
        // sends it to the HockeyApp server.
        for (File report : reports) {
            Log.i(TAG, "crash report " + report.getName() + " for app " + sAppIdentifier);
            if (!report.delete()) {
                Log.w(TAG, "could not delete " + report);
            }
        }
    }

    /** The folder reports are saved in; null before initialize. */
    static synchronized File folder() {
        return sFolder;
    }

    static synchronized String appIdentifier() {
        return sAppIdentifier;
    }
}
