package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the store's billing service: a purchase, owned until consumed. Plain fields, so Gson can store it. */
public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final String purchaseToken;
    private final List<String> products;
    private final int purchaseState;
    private final AccountIdentifiers accountIdentifiers;
    private final String originalJson;
    private final String signature;
    boolean acknowledged;

    Purchase(String orderId, String purchaseToken, List<String> products, int purchaseState,
             AccountIdentifiers accountIdentifiers, String originalJson, String signature) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.products = products;
        this.purchaseState = purchaseState;
        this.accountIdentifiers = accountIdentifiers;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /** This store keeps no developer payload. */
    public String getDeveloperPayload() {
        return "";
    }

    /**
     * The library reads this from the purchase JSON; here it is a field that acknowledgePurchase
     * sets, and originalJson never shows it.
     */
    public boolean isAcknowledged() {
        return acknowledged;
    }
}
