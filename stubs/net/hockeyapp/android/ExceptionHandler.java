// Stand-in for the HockeyApp SDK's ExceptionHandler (a small working replacement; the real SDK is not available).
package net.hockeyapp.android;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.UUID;

/**
 * Stand-in for the HockeyApp SDK's ExceptionHandler: saves a throwable as a crash report file
 * (for CrashManager to hand on), and, once installed by CrashManager, saves uncaught exceptions
 * before the previous handler gets them.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mPrevious;
    private CrashManagerListener mListener;

    private ExceptionHandler(Thread.UncaughtExceptionHandler previous, CrashManagerListener listener) {
        mPrevious = previous;
        mListener = listener;
    }

    static synchronized void install(CrashManagerListener listener) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof ExceptionHandler) {
            ((ExceptionHandler) current).mListener = listener;
        } else {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(current, listener));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        saveException(exception, mListener);
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, exception);
        }
    }

    /** Writes the report; before CrashManager.initialize it is only logged. */
    public static void saveException(Throwable exception, CrashManagerListener listener) {
        File folder = CrashManager.folder();
        if (folder == null) {
            Log.w(CrashManager.TAG, "not initialized, report not saved", exception);
            return;
        }
        File report = new File(folder, UUID.randomUUID().toString() + CrashManager.SUFFIX);
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(report));
            // The header holds only the app identifier and date; a real SDK report also records
            // package, app version, Android version and device model.
            writer.println("App: " + CrashManager.appIdentifier());
            writer.println("Date: " + new Date());
            writer.println();
            exception.printStackTrace(writer);
        } catch (IOException e) {
            Log.w(CrashManager.TAG, "could not save report", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
