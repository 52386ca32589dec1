/*
 * Small helpers: URL-decoding config values, plus the current time and time zone.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.TimeZone;

public class SDKUtils {
    /**
     * Config values that hold JSON are URL-encoded; this gives the JSON back.
     */
    public static String decodeSpecial(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * Seconds since the epoch.
     */
    public static long getTimeStamp() {
        // Integer division drops the milliseconds.
        return System.currentTimeMillis() / 1000;
    }

    public static String getTimeZoneID() {
        return TimeZone.getDefault().getID();
    }
}
