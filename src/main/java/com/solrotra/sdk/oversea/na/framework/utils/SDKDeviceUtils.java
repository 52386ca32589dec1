/*
 * Keeps a random per-install device id in a private preferences file, creating it on first use.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;

import java.util.UUID;

public class SDKDeviceUtils {
    private static final String DEVICE_STORE = "rs_sdk_device";
    private static final String DEVICE_ID_KEY = "device_id";

    /**
     * The SDK's id of this device: made once, then kept.
     */
    public static String getSDKDeviceId(Context context) {
        SPHelper store = SPHelper.newInstance(context, DEVICE_STORE);
        String id = store.getString(DEVICE_ID_KEY);
        // Also true for a missing key, since SPHelper reads an absent key as "".
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // Once saved, the same id is returned until the app's data is cleared.
            store.put(DEVICE_ID_KEY, id);
        }
        return id;
    }
}
