/*
 * Pairs a store's own purchase object with its order id, its product id and a delivered flag that
 * the queue saves.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

/**
 * A store purchase in the delivery queue, keyed by its store order id.
 */
public class RSPurchaseData<T> {
    private final T purchaseData;
    private final String orderId;
    private final String productId;
    /**
     * Set once the server accepts the notify and never cleared by the queue, so later retries only
     * consume.
     */
    private boolean delivered;

    public RSPurchaseData(T purchaseData, String orderId, String productId) {
        this.purchaseData = purchaseData;
        this.orderId = orderId;
        this.productId = productId;
    }

    public T getPurchaseData() {
        return purchaseData;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    @Override
    public String toString() {
        // purchaseData is left out, so logging this does not print the store's purchase object.
        return "RSPurchaseData{orderId=" + orderId + ", productId=" + productId + ", delivered=" + delivered + "}";
    }
}
