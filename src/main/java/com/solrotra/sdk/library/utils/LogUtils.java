/*
 * Writes debug and error lines to the Android log, under the fixed SDK tag unless the caller gives
 * its own tag.
 */
package com.solrotra.sdk.library.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class LogUtils {
    private static final String TAG = "rs_sdk_na";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
