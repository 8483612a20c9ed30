package at.sydeto.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import pepper.android.content.SharedPreferences;

/**
 * This service registers the device to the Google Cloud Messaging service and stores the
 * received device token.
 */
public class SydetoGCMRegistrationService extends IntentService {
    /**
     * IntentService uses this name for its worker thread.
     */
    private static final String sServiceName = "SydetoGCMRegistrationServiceName";

    /**
     * Get the registered device token for GCM. Will be null, if the device
     * was not yet registered to the service.
     * @param context User context to retrieve application preferences.
     * @return null if device is not registered, the device token on success.
     */
    public static String getRegistrationToken(Context context) {
        // Returns null if no token was ever stored, or if the last refresh failed and cleared it.
        SharedPreferences pref = SharedPreferences.getApplicationPreferences(context);
        return pref.getString(context.getString(R.string.abstract__gcm_device_id), null);
    }

    public SydetoGCMRegistrationService() {
        super(sServiceName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, so the blocking getToken call is allowed here.
        InstanceID instanceID = InstanceID.getInstance(this);

        SharedPreferences pref = SharedPreferences.getApplicationPreferences(this);

        try {
            // Keep the previous token before requesting a new one
            String oldToken = pref.getString(getString(R.string.abstract__gcm_device_id), null);
            // The previous token is stored before the request, even when it is null, so it stays
            // available if the refresh fails.
            SharedPreferences.getApplicationPreferences(this).edit()
                    .putString(getString(R.string.abstract__old_push_device_id), oldToken).commit();
            String token = instanceID.getToken(
                    getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                    null);

            sendTokenToServer(token);
        } catch (IOException e) {
            Log.d(this, "Failed to complete token refresh" + e);

            // Clears the current token after a failure, so getRegistrationToken returns null until
            // a later refresh succeeds.
            SharedPreferences.getApplicationPreferences(this).edit()
                    .putString(getString(R.string.abstract__gcm_device_id), null).commit();
        }
    }

    /**
     * Persist registration token in the application preferences and publish it with the current search.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) {
        SharedPreferences pref = SharedPreferences.getApplicationPreferences(this);
        // commit writes synchronously, which is acceptable on this worker thread.
        pref.edit().putString(getString(R.string.abstract__gcm_device_id), token).commit();
        SydetoEstateDataList.instance().publishNewNotificationId();
    }

}
