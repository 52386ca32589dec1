/*
 * Passed to openFlowWindow, which opens the bind-phone window for any value.
 */
package com.solrotra.sdk.oversea.na.api;

/**
 * The SDK's function windows.
 */
public enum RSFunctionViewType {
    RSFunctionTypeBindPhone
}
