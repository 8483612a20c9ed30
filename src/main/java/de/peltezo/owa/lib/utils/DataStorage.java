/*
 * Static helpers over one private SharedPreferences file. The file is fetched anew on every call,
 * and each write is committed on its own.
 */
package de.peltezo.owa.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import de.peltezo.owa.lib.Constants;

/**
 * Keeps the values of one survey check (app info, device id, time stamp ...) in the private
 * preferences file Constants.SESSION_PREFERENCE.
 */
public class DataStorage {

    private DataStorage() {}

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.SESSION_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, String value) {
        // commit writes on the calling thread. A null value counts as removing the key, so storing
        // null clears an earlier value.
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * @return the stored value, or null when none is stored under the key
     */
    public static String getStringValue(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void clearData(Context context) {
        // Removes every key in the file, not only the keys this class wrote.
        getPreferences(context).edit().clear().commit();
    }
}
