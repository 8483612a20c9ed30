/*
 * Turns each push message addressed to this device into a system notification that opens the app's
 * drawer activity. onMessageReceived shows a notification only when the payload's registration id
 * equals the token stored by SydetoGCMRegistrationService and a message entry is present.
 * sendNotification builds it with a fixed title, the title plus the message as text, and the
 * default sound.
 */
package at.sydeto.android.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import at.sydeto.android.R;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;

import com.google.android.gms.gcm.GcmListenerService;

import pepper.android.content.SharedPreferences;

/**
 * Receives push notifications from Google push service
 */
public class SydetoGCMListenerService extends GcmListenerService {

    private static final String INTENTKEY_MESSAGE = "message";
    private static final String INTENTKEY_REGISTRATION_ID = "registration_id";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        SharedPreferences appPrefs = SharedPreferences.getApplicationPreferences(this);
        // Null when the device has not registered, in which case the id comparison below fails and
        // nothing is shown.
        String regId = SydetoGCMRegistrationService.getRegistrationToken(this);

        // Check, if push message is for this device
        if (data.containsKey(INTENTKEY_REGISTRATION_ID)
                && data.getString(INTENTKEY_REGISTRATION_ID).equals(regId)
                && data.containsKey(INTENTKEY_MESSAGE)) {
            String message = data.getString(INTENTKEY_MESSAGE);
            if (message instanceof String) {
                sendNotification(message);
            }
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        Intent intent = new Intent(this, SydetoAppDrawerActivity.class);
        // Clears the activities above the drawer activity if it is already in the back stack, so
        // tapping returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Flags the launch as coming from a notification for the drawer activity.
        intent.putExtra(SydetoAppDrawerActivity.IntentKeys.NOTIFICATION_INTENT.name(), true);
        // Request code 0 and FLAG_ONE_SHOT: the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String notificationTitle = getString(R.string.abstract__notification_title);
        StringBuilder tickerBuilder = new StringBuilder(notificationTitle)
                .append(" ")
                .append(message);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.sydeto__pushnotification_icon)
                .setContentTitle(notificationTitle)
                .setContentText(tickerBuilder.toString())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Reusing one resource id makes each new notification replace the previous one instead of
        // stacking.
        int notificationId = getResources().getInteger(R.integer.abstract__notification_new_results);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
