/*
 * Wraps one private SharedPreferences file, chosen by name, so SDK code can store and read strings
 * by key.
 */
package com.solrotra.sdk.oversea.na.framework.model.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named store of strings that outlives the process.
 */
public class SPHelper {
    private final SharedPreferences preferences;

    private SPHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SPHelper newInstance(Context context, String name) {
        return new SPHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as "", so a missing key and a stored empty string look the same.
        return preferences.getString(key, "");
    }
}
