/*
 * Every SDK result, success or failure, arrives here as one RastarResult.
 */
package com.solrotra.sdk.oversea.na.api;

/**
 * Receives the SDK's results.
 */
public interface RastarCallback {
    void onResult(RastarResult result);
}
