/*
 * Returns the package name of the app that holds the given context.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;

public class AppUtils {
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
