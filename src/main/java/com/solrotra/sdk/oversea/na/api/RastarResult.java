/*
 * Carries one SDK outcome as a numeric code plus text data and message; the static helper builds
 * the result and delivers it.
 */
package com.solrotra.sdk.oversea.na.api;

/**
 * One SDK result: its code, data (often JSON) and message.
 */
public class RastarResult {
    public int code;
    public String data;
    public String msg;

    public RastarResult(int code, String data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    /**
     * Gives the result to the callback; a null callback is skipped.
     */
    public static void onResult(RastarCallback callback, int code, String msg, String data) {
        // The argument order here is msg before data, while the constructor takes data before msg;
        // swapping them at a call site puts the message into data.
        if (callback != null) {
            callback.onResult(new RastarResult(code, data, msg));
        }
    }

    @Override
    public String toString() {
        return "RastarResult{code=" + code + ", data=" + data + ", msg=" + msg + "}";
    }
}
