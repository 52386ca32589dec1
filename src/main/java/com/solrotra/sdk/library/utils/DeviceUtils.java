/*
 * Reads the device's Android ID from the secure settings through the context's content resolver.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
