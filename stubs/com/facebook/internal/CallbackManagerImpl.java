package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the sign-in service: hands each activity result to the handler of its code. */
public class CallbackManagerImpl implements CallbackManager {
    public enum RequestCodeOffset {
        Login;

        public int toRequestCode() {
            // Uses a fixed base here; the real SDK uses its configurable callback request code
            // offset.
            return 0xface + ordinal();
        }
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
