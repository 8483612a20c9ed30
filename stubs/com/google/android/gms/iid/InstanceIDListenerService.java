// Stand-in for Play Services' InstanceIDListenerService (a small working replacement; the real SDK is not available).
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Play Services' InstanceIDListenerService: a Service told when the push tokens must
 * be renewed. An intent with ACTION_TOKEN_REFRESH drops the tokens InstanceID keeps (the next
 * getToken makes new ones) and then calls onTokenRefresh.
 */
public class InstanceIDListenerService extends Service {

    public static final String ACTION_TOKEN_REFRESH = "com.google.android.gms.iid.InstanceID";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            InstanceID.getInstance(this).dropTokens();
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
