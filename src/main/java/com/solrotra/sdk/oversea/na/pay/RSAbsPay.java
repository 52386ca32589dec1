/*
 * The contract each store payment module implements: an availability check, buying, product
 * lookup, re-delivery of paid purchases, and release of its resources.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.app.Activity;
import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;

import java.util.List;

/**
 * A pay module: results 5001-5008 go to the callback given to pay.
 */
public abstract class RSAbsPay {
    public abstract boolean isBillingServiceAvailable(Context context);

    public abstract void pay(Activity activity, PayInfo payInfo, RastarCallback callback);

    /**
     * Results come back through the callback, not as a return value.
     */
    public abstract void querySkuDetailsAsync(List<String> skuList, RastarCallback callback);

    /**
     * Delivers the purchases that are paid and still undelivered.
     */
    public abstract void notifySupplementDelivery();

    public abstract void dispose();
}
