// Stand-in for Play Services' GoogleCloudMessaging (a small working replacement; the real SDK is not available).
package com.google.android.gms.gcm;

/**
 * Stand-in for Play Services' GoogleCloudMessaging: the scope under which InstanceID hands out
 * push tokens.
 */
public final class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
