// Stand-in for the SpringMobile SDK's QSI client interface (a small working replacement; the real SDK is not available).
package de.ixravan.mobile.qsi;

/**
 * Stand-in for the SpringMobile SDK's QSI client interface: asks the survey service whether this
 * device is in a survey sample. Every answer comes back through a Callback.
 */
public interface QSIClient {

    interface Callback<T> {
        void success(T result);

        void error(Throwable t);
    }

    /** What the app tells the survey service about itself. */
    interface AppInfo {
        String getLibraryVersion();

        String getAppVersion();

        String getAppName();

        String getSiteName();
    }

    /**
     * The answer to getNextCheck: the seconds until the device may be asked again (0 or less: now)
     * and the sample payload (JSON), or null when the device is in no sample.
     */
    class Nextcheck {
        private final long mDelta;
        private final String mPayLoad;

        public Nextcheck(long delta, String payLoad) {
            mDelta = delta;
            mPayLoad = payLoad;
        }

        public long getDelta() {
            return mDelta;
        }

        public String getPayLoad() {
            return mPayLoad;
        }
    }

    void getAppInfo(Callback<AppInfo> callback);

    void getDeviceIdentifier(Callback<String> callback);

    void getNextCheck(Callback<Nextcheck> callback);

    /** The device may be asked again in nc seconds. */
    void setNextCheck(long nc, Callback<Void> callback);
}
