/*
 * Maps request codes to callbacks: register fills the map, and onActivityResult looks up the code
 * and passes the result on.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each activity result to the callback registered for its request code.
 */
public class RSCallbackManagerImpl {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallbackImpl(int requestCode, Callback callback) {
        // One callback per code: registering again replaces the earlier one, and callbacks stay
        // registered after use.
        callbacks.put(requestCode, callback);
    }

    /**
     * @return whether a callback took the result
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        // An unknown code gives false without calling anything; otherwise the callback's own
        // answer is returned.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
