/*
 * Writes debug-level lines under one fixed tag; the two-argument form puts its tag into the
 * message instead.
 */
package com.veltevio.flplatform.util.frameworks;

import android.util.Log;

/**
 * The shell's log, written to Android's log.
 */
public class LogUtil {
    private static final String TAG = "flplatform";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(TAG, tag + " : " + msg);
    }
}
