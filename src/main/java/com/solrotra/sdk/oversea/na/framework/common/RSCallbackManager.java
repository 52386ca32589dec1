/*
 * The single shared registry of request-code callbacks; share registers in it, and the core's
 * onActivityResult reads from it.
 */
package com.solrotra.sdk.oversea.na.framework.common;

/**
 * The SDK's one callback manager; the main activity's results reach it through the SDK.
 */
public class RSCallbackManager extends RSCallbackManagerImpl {
    private static final RSCallbackManager instance = new RSCallbackManager();

    public static RSCallbackManager getInstance() {
        return instance;
    }
}
