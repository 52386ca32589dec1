/*
 * Forwards each billing call unchanged to the GooglePay singleton, so every RSGGPay instance
 * drives the same billing state. init must run first with the activity and the callback that
 * billing results go to. dispose releases that shared state for all instances at once.
 */
package com.solrotra.sdk.oversea.google.pay;

import android.app.Activity;
import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.RSAbsPay;

import java.util.List;

/**
 * The package's public door to GooglePay.
 */
public class RSGGPay extends RSAbsPay {
    public void init(Activity activity, RastarCallback callback) {
        GooglePay.getInstance().initBilling(activity, callback);
    }

    @Override
    public boolean isBillingServiceAvailable(Context context) {
        return GooglePay.getInstance().isBillingServiceAvailable(context);
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, RastarCallback callback) {
        GooglePay.getInstance().pay(activity, payInfo, callback);
    }

    @Override
    public void querySkuDetailsAsync(List<String> skuList, RastarCallback callback) {
        GooglePay.getInstance().querySkuDetailsAsync(skuList, callback);
    }

    /**
     * The SDK core calls this on every resume while it holds a main activity.
     */
    @Override
    public void notifySupplementDelivery() {
        GooglePay.getInstance().notifySupplementDelivery();
    }

    @Override
    public void dispose() {
        GooglePay.getInstance().dispose();
    }
}
