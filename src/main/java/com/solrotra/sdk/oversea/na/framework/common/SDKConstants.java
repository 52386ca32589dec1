/*
 * Holds the asset name that RSProperties loads and that error messages cite.
 */
package com.solrotra.sdk.oversea.na.framework.common;

public class SDKConstants {
    /**
     * The SDK config in assets, a properties file.
     */
    public static final String CONFIG_FILE_NAME = "rs_sdk_config.properties";
}
