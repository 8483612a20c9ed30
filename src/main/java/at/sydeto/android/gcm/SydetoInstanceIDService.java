package at.sydeto.android.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * This class launches the service to register the device to GCM when the registration
 * token is refreshed.
 */
public class SydetoInstanceIDService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Register the device to GCM in a separate service
        Intent intent = new Intent(this, SydetoGCMRegistrationService.class);
        // The token fetch blocks on the network, so it is handed to the IntentService rather than
        // run in this callback.
        startService(intent);
    }
}
