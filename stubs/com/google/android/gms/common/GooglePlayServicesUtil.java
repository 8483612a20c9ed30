// Stand-in for Play Services' GooglePlayServicesUtil (a small working replacement; the real SDK is not available).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for Play Services' GooglePlayServicesUtil: tells whether Play services can be used.
 * Here their stand-ins ship inside the app, so they are always available.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Only a missing service could be mended by the user (by installing it). */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    /** A dialog that names the problem; cancelling it reaches the listener. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        // The request code is ignored and the dialog has no button; the real dialog's button opens
        // the screen that installs or updates Play services and reports back with that request
        // code.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
