package com.android.billingclient.api;

/** Stand-in for the store's billing service: this store sells one product type, so the type is not kept. */
public class QueryPurchasesParams {
    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        /**
         * build never checks that a product type was set, whereas the library's builder throws
         * when none was given.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
