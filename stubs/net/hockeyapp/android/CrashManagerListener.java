// Stand-in for the HockeyApp SDK's CrashManagerListener (a small working replacement; the real SDK is not available).
package net.hockeyapp.android;

/**
 * Stand-in for the HockeyApp SDK's CrashManagerListener: lets the app decide how saved crash
 * reports are handled. By default they are not sent without asking.
 */
public abstract class CrashManagerListener {

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
