/*
 * Static entry point that owns at most one OWAService shared by all callers. initSession checks
 * its arguments and replaces any existing service; startSession runs the invitation check.
 * terminateSession and destroySession both clear stored data and drop the service, so a new
 * initSession is needed before the next start. Calls made while no service exists are logged at
 * debug level and ignored.
 */
package de.peltezo.owa.lib;

import android.content.Context;

import de.peltezo.owa.lib.service.OWAService;
import de.peltezo.owa.lib.service.OWAServiceImpl;
import de.peltezo.owa.lib.utils.OWALogger;
import de.ixravan.mobile.SpringMobile;
import de.ixravan.mobile.qsi.QSIClient;

public class OWASurveySession {

    private static final String TAG =  OWASurveySession.class.getCanonicalName();
    private static OWAService mService;

    private OWASurveySession() {}

    /**
     * Any null argument returns early after a debug log and leaves a previously initialized
     * service untouched.
     */
    public static void initSession(Context applicationContext, QSIClient qsiClient, SpringMobile springClient) {
        OWALogger.logDebugMessage(TAG, "Internal version number: " + Constants.INTERNAL_VERSION_NUMBER);

        // check if context and clients are valid
        if (applicationContext == null) {
            OWALogger.logDebugMessage(TAG, "Missing ApplicationContext.");
            return;
        }

        if(springClient == null) {
            OWALogger.logDebugMessage(TAG, "Missing Spring Library Client.");
            return;
        }

        if(qsiClient == null) {
            OWALogger.logDebugMessage(TAG, "Missing QSI.");
            return;
        }

        // Clears the previous service, whose clear calls DataStorage.clearData, before the
        // replacement is created.
        clearSession();
        mService = new OWAServiceImpl(applicationContext, qsiClient, springClient);
        OWALogger.logDebugMessage(TAG, "Session initialized.");
    }

    public static void startSession() {
        if (mService == null) {
            OWALogger.logDebugMessage(TAG, "Initialize the session first.");
            return;
        }
        mService.checkUserInvitation();
        OWALogger.logDebugMessage(TAG, "Session started.");
    }

    public static void terminateSession() {
        if (mService == null) {
            OWALogger.logDebugMessage(TAG, "Initialize the session first.");
            return;
        }

        OWALogger.logDebugMessage(TAG, "Terminating Session.");
        // clearSession also nulls mService, so after this call startSession logs "Initialize the
        // session first." until initSession runs again.
        clearSession();
        OWALogger.logDebugMessage(TAG, "Session terminated.");
    }

    public static void destroySession() {
        if (mService == null) {
            OWALogger.logDebugMessage(TAG, "Session already destroyed.");
            return;
        }
        OWALogger.logDebugMessage(TAG, "Destroying Session.");
        clearSession();
        mService = null;
        OWALogger.logDebugMessage(TAG, "Session destroyed - Initialize a new session to get started again.");
    }

    /**
     * Changes the static OWALogger mode for all later logging, whether or not a session exists.
     */
    public static void setDebuggingEnabled(boolean enabled) {
        OWALogger.mode = enabled ? DebugMode.ON : DebugMode.OFF;
    }

    private static void clearSession() {
        if(mService != null) {
            mService.clear();
            mService = null;
        }
    }
}
