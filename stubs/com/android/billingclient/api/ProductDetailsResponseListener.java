package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the store's billing service: listener. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
