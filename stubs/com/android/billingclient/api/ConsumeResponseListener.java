package com.android.billingclient.api;

/** Stand-in for the store's billing service: listener. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
