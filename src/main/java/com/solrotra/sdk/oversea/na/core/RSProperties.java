/*
 * Holds the SDK config from assets in one shared Properties object. load refills it, and getString
 * reads a key with a fallback, so reads before a successful load return the fallback.
 */
package com.solrotra.sdk.oversea.na.core;

import android.content.Context;

import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK config (SDKConstants.CONFIG_FILE_NAME in assets).
 */
public class RSProperties {
    private static final RSProperties instance = new RSProperties();
    private final Properties properties = new Properties();

    public static RSProperties getInstance() {
        return instance;
    }

    /**
     * Reads the config anew; false (and an empty config) when it can't be read.
     */
    public boolean load(Context context) {
        // Cleared first, so keys from an earlier load never survive a failed or shorter reload.
        properties.clear();
        // try-with-resources closes the asset stream on both the success and the failure path.
        try (InputStream in = context.getAssets().open(SDKConstants.CONFIG_FILE_NAME)) {
            properties.load(in);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
