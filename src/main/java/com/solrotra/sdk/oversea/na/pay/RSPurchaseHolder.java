/*
 * The callbacks the delivery queue needs from a store module: report results, start a delivery
 * with receipt data, consume an item, and rescan the store's inventory.
 */
package com.solrotra.sdk.oversea.na.pay;

import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;

/**
 * The store side of an RSPurchaseDeliveryQueue.
 */
public interface RSPurchaseHolder<T> {
    /**
     * 5001 when the server took the delivery, another code when it did not.
     */
    void onDeliveryResult(int resultCode, String msg, RSPurchaseData<T> purchaseData);

    void doNotifyDelivery(RSPurchaseData<T> purchaseData, boolean forceNotify);

    void consumeItem(RSPurchaseData<T> purchaseData);

    void queryInventoryAsync();
}
