package com.android.billingclient.api;

/** Stand-in for the store's billing service: connection listener. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
