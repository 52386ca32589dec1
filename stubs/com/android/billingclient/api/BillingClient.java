package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the store's billing service. It connects, sells the products of catalogue.tsv
 * beside it and any a test adds, and answers every billing flow unpaid (user cancelled) unless a test's own call sets the state
 * a flow ends in. A paid or pending flow makes a purchase that stays owned until consumed.
 * Callbacks run on the main looper.
 */
public class BillingClient {
    /**
     * Only five of the library's response codes exist here; codes such as ERROR or
     * BILLING_UNAVAILABLE are never produced.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static int flowEndsIn = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private static int orderCount = 0;

    static {
        addCatalogue();
    }

    /** The store sells each product of catalogue.tsv: id, title, price and currency, tab-separated. */
    private static void addCatalogue() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] fields = line.split("\t");
                if (!line.startsWith("#") && fields.length == 4) {
                    addTestProduct(fields[0], fields[1], new BigDecimal(fields[2]).movePointRight(6).longValueExact(), fields[3]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Test's call: the store sells this product. */
    public static void addTestProduct(String productId, String title, long priceAmountMicros, String currency) {
        // Unlike the store's localized price, the formatted price here is the currency code and
        // then two decimals: "0.99" in catalogue.tsv becomes 990000 micros and "USD 0.99" for USD.
        // The description repeats the title.
        products.put(productId, new ProductDetails(productId, title, title,
                new ProductDetails.OneTimePurchaseOfferDetails(
                        String.format(java.util.Locale.US, "%s %.2f", currency, priceAmountMicros / 1e6),
                        priceAmountMicros, currency)));
    }

    /** Test's call: billing flows end in this purchase state (PURCHASED or PENDING); any other value is unpaid. */
    public static void setTestPurchaseState(int purchaseState) {
        flowEndsIn = purchaseState;
    }

    /** Test's call: the user owns this product without a store order (a reward). */
    public static void addTestReward(String productId) {
        owned.add(newPurchase("", productId, Purchase.PurchaseState.PURCHASED, null));
    }

    /** Test's call: the store as it was before any test, selling its catalogue. */
    public static void resetTestStore() {
        products.clear();
        addCatalogue();
        owned.clear();
        flowEndsIn = Purchase.PurchaseState.UNSPECIFIED_STATE;
    }

    /**
     * The context is ignored and no store service is bound.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing; only setTestPurchaseState makes flows end pending.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds one looper turn later, and onBillingServiceDisconnected is never
     * called.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (products.containsKey(product.productId)) {
                found.add(products.get(product.productId));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * No screen shows and the activity is ignored; only the first product is bought, and the
     * return is always OK, with the outcome reaching the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return update(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned"), null);
            }
        }
        if (flowEndsIn != Purchase.PurchaseState.PURCHASED && flowEndsIn != Purchase.PurchaseState.PENDING) {
            return update(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        }
        Purchase purchase = newPurchase(String.format(java.util.Locale.US, "GPA.3300-%04d", ++orderCount), productId, flowEndsIn,
                new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId));
        owned.add(purchase);
        return update(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final Purchase purchase = find(params.purchaseToken);
        owned.remove(purchase);
        final String token = params.purchaseToken;
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result(purchase), token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final Purchase purchase = find(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result(purchase));
            }
        });
    }

    /**
     * The params are ignored, so all owned purchases come back whatever type is asked for.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> list = new ArrayList<>(owned);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list);
            }
        });
    }

    private BillingResult update(final BillingResult result, final List<Purchase> purchases) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Callbacks are dropped while the client is not ready; the library instead answers with
     * SERVICE_DISCONNECTED.
     */
    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    runnable.run();
                }
            }
        });
    }

    private static Purchase find(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(Purchase purchase) {
        return purchase == null ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")
                : new BillingResult(BillingResponseCode.OK, "");
    }

    private static Purchase newPurchase(String orderId, String productId, int state, AccountIdentifiers ids) {
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", state)
                    .put("purchaseToken", token);
            if (ids != null) {
                json.put("obfuscatedAccountId", ids.getObfuscatedAccountId())
                        .put("obfuscatedProfileId", ids.getObfuscatedProfileId());
            }
            String originalJson = json.toString();
            // This is a Base64 SHA-256 digest of the JSON, not the store's RSA signature, so a
            // check with the app's public key fails.
            String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(originalJson.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return new Purchase(orderId, token, Collections.singletonList(productId), state, ids, originalJson, signature);
        } catch (JSONException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
