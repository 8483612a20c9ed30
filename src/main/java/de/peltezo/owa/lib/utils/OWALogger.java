/*
 * Wraps android.util.Log behind a global, mutable mode field, so any code can switch debug and
 * info output at run time by assigning OWALogger.mode.
 */
package de.peltezo.owa.lib.utils;

import android.util.Log;

import de.peltezo.owa.lib.DebugMode;

/**
 * Logging of the survey library. Debug and info messages are written only while mode is ON;
 * errors are always written.
 */
public class OWALogger {

    public static DebugMode mode = DebugMode.OFF;

    private OWALogger() {}

    public static void logDebugMessage(String tag, String message) {
        if (mode == DebugMode.ON) {
            // Prefixing "" turns a null message into the text "null", so Log never receives null.
            Log.d(tag, "" + message);
        }
    }

    public static void logInfoMessage(String tag, String message) {
        if (mode == DebugMode.ON) {
            Log.i(tag, "" + message);
        }
    }

    public static void logErrorMessage(String tag, String message) {
        Log.e(tag, "" + message);
    }
}
