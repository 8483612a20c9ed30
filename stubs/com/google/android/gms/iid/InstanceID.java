// Stand-in for Play Services' InstanceID (a small working replacement; the real SDK is not available).
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play Services' InstanceID: hands out push tokens. There is no push server, so a
 * token is made on the device (the instance id, a colon, a random part) and kept in the
 * SharedPreferences file PREFERENCES, one per sender and scope, until InstanceIDListenerService
 * refreshes the tokens.
 */
public class InstanceID {

    public static final String PREFERENCES = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN_PREFIX = "token|";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        Context application = context.getApplicationContext();
        return new InstanceID(application != null ? application : context);
    }

    /**
     * The token for the sender (authorizedEntity) and scope; the same one on every call until a
     * refresh.
     *
     * @throws IOException if the sender or the scope is missing
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.length() == 0 || scope == null || scope.length() == 0) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = KEY_TOKEN_PREFIX + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = mPreferences.getString(key, null);
            if (token == null) {
                // The extras are ignored and no server is asked. The real getToken makes a
                // blocking network request and must not be called on the main thread, while this
                // one only reads and writes preferences.
                token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
                mPreferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    private String getId() {
        String id = mPreferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            mPreferences.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /** Drops all tokens, so that the next getToken makes new ones. */
    void dropTokens() {
        synchronized (InstanceID.class) {
            SharedPreferences.Editor editor = mPreferences.edit();
            for (String key : mPreferences.getAll().keySet()) {
                if (key.startsWith(KEY_TOKEN_PREFIX)) {
                    editor.remove(key);
                }
            }
            editor.commit();
        }
    }
}
