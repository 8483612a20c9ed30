// Stand-in for Play Services' GcmListenerService (a small working replacement; the real SDK is not available).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Play Services' GcmListenerService: a Service that receives push messages. A
 * message is an intent with ACTION_RECEIVE whose extras are the message data; the extra "from"
 * names the sender. Each one reaches onMessageReceived(from, data) (here on the thread that
 * delivers the start command), then the service stops itself for that start.
 */
public abstract class GcmListenerService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_FROM = "from";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            // The real service calls this on a background thread; here it runs on the thread that
            // called onStartCommand, which Android makes the main thread.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
