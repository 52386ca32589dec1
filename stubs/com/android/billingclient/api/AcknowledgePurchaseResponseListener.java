package com.android.billingclient.api;

/** Stand-in for the store's billing service: listener. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
