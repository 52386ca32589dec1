/*
 * Runs one-time in-app purchases through the Play Billing client and hands each finished purchase
 * to an RSPurchaseDeliveryQueue, which reports it to the server and later has it consumed.
 * initBilling builds the queue and the client and starts a connection. pay stores the order in
 * fields and either launches the purchase on the UI thread or reconnects first, in which case
 * onBillingSetupFinished resumes the launch while payInProgress is set. Billing results arrive in
 * purchasesUpdatedListener, and finishPay answers the stored callback at most once per flow.
 * Inventory queries, acknowledgement, consumption and reward reporting for purchases without an
 * order id all feed back into the same queue.
 */
package com.solrotra.sdk.oversea.google.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.google.R;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.RSAbsPay;
import com.solrotra.sdk.oversea.na.pay.RSPurchaseDeliveryQueue;
import com.solrotra.sdk.oversea.na.pay.RSPurchaseHolder;
import com.solrotra.sdk.oversea.na.pay.entity.RSPayloadData;
import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that holds the state of at most one purchase flow at a time, guarded by payInProgress.
 * initBilling passes it to the delivery queue as that queue's holder, so the queue and this class
 * call into each other.
 */
@SuppressWarnings("WeakerAccess")
final class GooglePay extends RSAbsPay implements RSPurchaseHolder<Purchase> {

    /**
     * Created on first use by getInstance, under the class lock, and never replaced afterwards.
     */
    private static GooglePay instance = null;


    /**
     * The %s is filled with the app package name, so each app gets its own queue storage path. For
     * example, package "a.b" gives "pay/.a.b_google_iab_data".
     */
    private static final String queueFilePattern = "pay/.%s_google_iab_data";
    /**
     * The queue data key and the purchase data key are both passed to the queue, which uses them
     * for its persisted data.
     */
    private static final String queueDataKey = "rs_purchase_queue_data_2";
    private static final String purchaseDataKey = "rs_purchase_data";
    /**
     * Name of the preference store opened as cacheStore, in both initBilling and pay.
     */
    private static final String payCacheName = "rs_google_pay_cache";
    /**
     * pay writes the order extension under this key, and doNotifyDelivery reads it back as the
     * notify URL. A purchase delivered later therefore gets the value from the most recent pay
     * call.
     */
    private static final String notifyUrlKey = "pay_notify_url";
    private static final String logPrefix = "GG iab-billing : ";

    /**
     * pay replaces this for every purchase, and dispose clears it. The billing flow and the
     * currency toast are shown on it.
     */
    private Activity activity;
    private BillingClient billingClient;
    private SPHelper cacheStore;

    private RastarCallback callback;
    /**
     * Set in startPayFlow. It is cleared by finishPay or by the listener's pending branch. While
     * set, a new pay is refused, finishPay answers the callback, and a finished connection setup
     * launches the purchase instead of querying inventory.
     */
    private boolean payInProgress = false;


    /**
     * startPayFlow copies the order into these fields, and launchBillingFlow reads them later from
     * async callbacks. lastOrderId keeps the last order id that passed the order check, so the
     * same id is not launched twice.
     */
    private String orderId;
    private String productId;
    private String productName;
    private String orderAmount;
    private String notifyUrl;
    private String lastOrderId;

    /**
     * Built in initBilling and used below without null checks in most places. initBilling must
     * therefore run before pay or any billing callback.
     */
    private RSPurchaseDeliveryQueue<Purchase> deliveryQueue;
    private GooglePay() {

    }

    static GooglePay getInstance() {
        synchronized (GooglePay.class) {
            if (null == instance) {
                instance = new GooglePay();
            }
            return instance;
        }
    }

    /**
     * Init google pay
     *
     * @param activity activity
     * @param callback callback
     */
    void initBilling(Activity activity, RastarCallback callback) {
        // The queue is built and read from storage before the client connects. This matters
        // because a successful setup immediately calls deliveryQueue.queryInventory.
        this.activity = activity;
        this.callback = callback;
        // The two TypeTokens give the queue the Purchase type and the map type it needs to rebuild
        // persisted purchase data with Gson.
        this.deliveryQueue = new RSPurchaseDeliveryQueue<Purchase>(
                activity,
                this,
                String.format(queueFilePattern, AppUtils.getAppPackageName(activity)),
                queueDataKey,
                purchaseDataKey,
                new TypeToken<Purchase>() {
                }.getType(),
                new TypeToken<HashMap<String, RSPurchaseData<Purchase>>>() {
                }.getType());

        deliveryQueue.readFromStorage();

        // Built on the application context, so the client does not hold the activity.
        // purchasesUpdatedListener is an instance field set at construction, so it is already
        // non-null here. enablePendingPurchases lets the listener receive purchases that are not
        // yet PURCHASED.
        this.billingClient = BillingClient.newBuilder(this.activity.getApplicationContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        this.cacheStore = SPHelper.newInstance(activity, payCacheName);

        connectBilling();
    }

    @Override
    public boolean isBillingServiceAvailable(Context context) {
        // Returns false for a null context. Otherwise it is true only when Play services report
        // SUCCESS on this device.
        return null != context &&
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                        ConnectionResult.SUCCESS;

    }

    /**
     * Does nothing before initBilling or after dispose, because billingClient is null then. Each
     * call starts a new connection attempt, and its result is handled asynchronously below.
     */
    private void connectBilling() {
        if (null != billingClient) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged. The connection is restarted when some later
                    // call finds the client not ready.
                    LogUtils.d("Google 支付服务断开连接");

                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResponse) {
                    if (billingResponse.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogUtils.d("Google 支付服务启动成功");
                        // The BillingClient is ready. You can query purchases here.

                        LogUtils.d(logPrefix + "Google iab-billing Setup successful. ");

                        // When startPayFlow found the client not ready, it set payInProgress and
                        // reconnected, so the purchase is launched here on the UI thread. With no
                        // pay waiting, the setup instead scans for undelivered purchases.
                        if (payInProgress) {
                            LogUtils.d(logPrefix + "Do process of launch purchase.");
                            InternalAPI.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    launchBillingFlow();
                                }
                            });
                        } else {
                            LogUtils.d(logPrefix + "Do process of query purchase.");
                            deliveryQueue.queryInventory(false);

                        }

                    } else {
                        String msg = String.format(Locale.getDefault(), "Google Billing service connect failed: %d - %s",
                                billingResponse.getResponseCode(), billingResponse.getDebugMessage());

                        LogUtils.e(msg);
                        // A failed setup ends a waiting pay with 5002. With no pay waiting, the
                        // failure is only logged.
                        if (payInProgress) {
                            InternalAPI.trackingErrorLog2RS("error_pay",msg);
                            finishPay(5002, msg, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Pay with google iab billing
     *
     * @param activity activity
     * @param payInfo  payInfo
     * @param callback callback
     */
    @Override
    public void pay(Activity activity, PayInfo payInfo, RastarCallback callback) {
        // A second pay while one is running is answered with 5004 before it can touch the running
        // flow's activity, callback or flag, so the running flow still reaches its own caller.
        if (payInProgress) {
            RastarResult.onResult(callback, 5004, "Pay failed: another pay flow is dealing", null);
            return;
        }
        // These are replaced only after the 5004 guard above, so a refused call leaves the running
        // flow's activity and callback untouched.
        this.activity = activity;
        this.callback = callback;
        if (null == cacheStore) {
            cacheStore = SPHelper.newInstance(activity, payCacheName);
        }
        // The order extension is stored before the availability check, so it is saved even when
        // the pay then fails as unavailable.
        cacheStore.put(notifyUrlKey, payInfo.getOrderExt());
        if (isBillingServiceAvailable(activity)) {
            // The goods description is passed as the product id that launchBillingFlow asks Play
            // about. The goods name becomes productName.
            startPayFlow(payInfo.getGoodsDesc(), payInfo.getGoodsName(),payInfo.getOrderId(),payInfo.getMoney(), payInfo.getOrderExt());
        } else {
            // No flow is running here, so finishPay would not answer: the caller is told directly.
            RastarResult.onResult(callback, 5002, "Google iab billing service not available.", null);
            // payInProgress is false at this point, so finishPay skips the callback and only
            // triggers InternalAPI.queryOrderStatus.
            finishPay(5002, "Google iab billing service not available.", null);
            InternalAPI.trackingErrorLog2RS("error_pay","Google iab billing service not available.");
        }
    }

    private void startPayFlow(String productID, String productName, String orderID, String orderAmount, String notifyUrl) {

        if (payInProgress) {
            finishPay(5004, "Pay failed: another pay flow is dealing", null);
            return;
        }

        // The flag is set before the order fields and before the launch or reconnect. That way a
        // setup that finishes later sees it and resumes the launch.
        payInProgress = true;
        this.productId = productID;
        this.productName = productName;
        this.orderId = orderID;
        this.orderAmount = orderAmount;
        this.notifyUrl = notifyUrl;

        // A ready client launches at once on the UI thread. Otherwise connectBilling runs, and
        // onBillingSetupFinished launches the purchase when setup succeeds.
        if (billingClient.isReady()) {
            InternalAPI.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    launchBillingFlow();
                }
            });
        } else {
            connectBilling();
        }
    }


    /**
     * Asks Play for the details of the single stored productId, applies the currency limit, checks
     * the order and user, and then opens the purchase sheet. Every refusal ends the flow through
     * finishPay with 5002.
     */
    private void launchBillingFlow() {
        List<QueryProductDetailsParams.Product> productList = Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());


        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> dataList) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // An OK response with no products means the product id is unknown to
                            // Play, and the pay ends with 5002.
                            if (dataList.isEmpty()) {
                                InternalAPI.trackingErrorLog2RS("error_pay", "Query skuDetails error：response data is null");
                                finishPay(5002, "Query skuDetails error：response data is null", null);
                            } else {
                                // 目前只支持购买一件商品，所以下面只处理list的第一个元素
                                ProductDetails details = dataList.get(0);
                                ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                                if (null != offerDetails) {
                                    String currencyCode = offerDetails.getPriceCurrencyCode();
                                    // The config is decoded and read as a JSON object with
                                    // "display_message" and a "currency" array. For example, with
                                    // ["KRW"] and a product priced in KRW, the message is toasted
                                    // and the pay ends with 5002. If "display_message" is missing,
                                    // getString throws, the catch logs it and the purchase
                                    // continues. An empty config skips the check.
                                    String currencyLimitJson = RSProperties.getInstance().getString("pay_currency_limit_data", "");
                                    Set<String> currencies = new HashSet<>();
                                    if (!TextUtils.isEmpty(currencyLimitJson)) {
                                        currencyLimitJson = SDKUtils.decodeSpecial(currencyLimitJson);
                                        try {
                                            JSONObject json = new JSONObject(currencyLimitJson);
                                            String displayMessage = json.getString("display_message");
                                            JSONArray jArray = json.optJSONArray("currency");
                                            if (null != jArray) {
                                                Gson gson = new Gson();
                                                Set<String> things = gson.fromJson(jArray.toString(), new TypeToken<Set<String>>() {
                                                }.getType());
                                                currencies.addAll(things);
                                            }
                                            if (currencies.contains(currencyCode)) {
                                                showToast(activity, displayMessage);
                                                finishPay(5002, displayMessage, null);
                                                return ;
                                            }
                                        } catch (Exception e) {
                                            LogUtils.e(e.getMessage());
                                        }

                                    }
                                }

                                // A null orderId passes this test and is then refused at the empty
                                // check below. An id equal to lastOrderId is refused as a repeat
                                // order.
                                if (null == orderId || !orderId.equals(lastOrderId)) {
                                    AccountInfo accountInfo = InternalAPI.getCurrentAccountInfo();
                                    if (null == accountInfo) {
                                        LogUtils.e(logPrefix + "Account info is null. please login again");
                                        finishPay(5002, "Account info is null. please login again", null);
                                        return;
                                    }

                                    // getUserDetail is dereferenced directly. Only a null
                                    // accountInfo is handled above.
                                    String uid = accountInfo.getUserDetail().getUid();

                                    BillingFlowParams.ProductDetailsParams productDetailsParams =
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                    .setProductDetails(details)
                                                    .build();

                                    if (TextUtils.isEmpty(orderId)) {
                                        InternalAPI.trackingErrorLog2RS("error_pay","Invalid order: orderId is null when start google pay flow!");
                                        finishPay(5002, "Invalid order, Please place another order !", null);
                                        return;
                                    }

                                    // lastOrderId is recorded before the uid check, so an order
                                    // refused for an empty uid is later also refused as a repeat.
                                    lastOrderId = orderId;
                                    if (TextUtils.isEmpty(uid)) {
                                        InternalAPI.trackingErrorLog2RS("error_pay","Invalid user id: uid is null when start google pay flow!");
                                        finishPay(5002, "Invalid user id, Need to re login game!", null);
                                        return;
                                    }

                                    BillingFlowParams billingFlowParams =
                                            BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                                                    .setObfuscatedProfileId(new String(orderId.getBytes()))
                                                    .setObfuscatedAccountId(new String(uid.getBytes()))
                                                    .build();

                                    // The outcome is not returned here. It arrives in
                                    // purchasesUpdatedListener.
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                } else {
                                    finishPay(5002, "Repeat order, please tray again.", null);
                                }
                            }

                        } else {
                            // A failed query ends the pay with 5002, a message holding Play's
                            // response code and debug message, and an error_pay tracking log.
                            String msg = String.format(Locale.getDefault(), "Query skuDetails failed: %d - %s",
                                    billingResult.getResponseCode(), billingResult.getDebugMessage());
                            InternalAPI.trackingErrorLog2RS("error_pay",msg);
                            finishPay(5002, msg, null);
                        }
                    }
                });


    }


    @Override
    public void onDeliveryResult(int resultCode, String msg, RSPurchaseData<Purchase> purchaseData) {
        // The queue reports 5001 as a successful delivery, and that completes the pay. Any other
        // code is answered as 5007, and is tracked only when a flow is running.
        if (5001 == resultCode) {
            finishPay(5001, "Pay successfully.", null);
        } else {
            if (payInProgress) {
                InternalAPI.trackingErrorLog2RS("error_pay","Google Pay failed: notify delivery failed: " + purchaseData);
            }
            finishPay(5007, "Pay failed: notify delivery failed.", null);
        }
    }

    @Override
    public void doNotifyDelivery(RSPurchaseData<Purchase> purchaseData, boolean forceNotify) {

        // Prefers the identifiers set at launch to build a payload with uid and order number.
        // Amount and product fields are left blank, and the notify URL comes from the cached order
        // extension. Without identifiers it parses the developer payload JSON instead. If neither
        // is present, the pay ends with 5007.
        AccountIdentifiers result = purchaseData.getPurchaseData().getAccountIdentifiers();
        if (null != result && !TextUtils.isEmpty(result.getObfuscatedProfileId()) && !TextUtils.isEmpty(result.getObfuscatedAccountId())) {
            String notifyUrl = cacheStore.getString(notifyUrlKey);
            String orderNo = result.getObfuscatedProfileId();
            String uid = result.getObfuscatedAccountId();

            RSPayloadData payloadData = new RSPayloadData();
            payloadData.setUid(uid);
            payloadData.setOrder_no(orderNo);
            payloadData.setOrder_amt("");
            payloadData.setProduct_id("");
            payloadData.setProduct_name("");
            if (TextUtils.isEmpty(payloadData.getNotify_url()) || !notifyUrl.equals(payloadData.getNotify_url())) {
                payloadData.setNotify_url(notifyUrl);
            }
            Purchase purchase = purchaseData.getPurchaseData();
            // Hands the queue the payload together with the receipt's original JSON and signature.
            // forceNotify is passed through unchanged.
            deliveryQueue.doNotifyDelivery(purchaseData, payloadData, purchase.getOriginalJson(), purchase.getSignature(), forceNotify);
        } else {
            if (!TextUtils.isEmpty(purchaseData.getPurchaseData().getDeveloperPayload())) {
                Purchase purchase = purchaseData.getPurchaseData();
                RSPayloadData payloadData;
                try {
                    Gson gson = new Gson();
                    payloadData = gson.fromJson(purchase.getDeveloperPayload(), RSPayloadData.class);
                } catch (Exception e) {
                    finishPay(5007, "Pay failed: notify delivery failed, developer payload data error.", null);
                    return;
                }
                deliveryQueue.doNotifyDelivery(purchaseData, payloadData, purchase.getOriginalJson(), purchase.getSignature(), forceNotify);
            } else {
                finishPay(5007, "Pay failed: notify delivery failed, order accountIdentifiers is empty.", null);
            }
        }
    }

    /**
     * Returns quietly when the client is gone. If the client is not ready, it starts a reconnect
     * but does not wait for it, and consumeAsync is issued right away.
     */
    @Override
    public void consumeItem(RSPurchaseData<Purchase> purchaseData) {
        if (null == billingClient) {
            return;
        }

        if (!billingClient.isReady()) {
            connectBilling();
        }

        final Purchase purchase = purchaseData.getPurchaseData();

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d(outToken +"： 消耗成功");
                    // A purchase without a Play order id, as on the reward path, is consumed but
                    // not marked in the queue. One with an order id is marked consumed under its
                    // order id and first product.
                    if (TextUtils.isEmpty(purchase.getOrderId())) {
                        LogUtils.d("Not a iap purchase!");
                    } else if (!purchase.getProducts().isEmpty()) {
                        // 消耗后，需要更新购买缓存，设置该购买信息已经消耗
                        deliveryQueue.setConsumed(new RSPurchaseData<>(purchase,purchase.getOrderId(),purchase.getProducts().get(0)),true);
                        LogUtils.d(logPrefix + "consume successful.");
                    }
                } else {
                    // A failed consume ends a running pay with 5006. The inventory query below
                    // still runs either way.
                    LogUtils.d(outToken +"： 消耗失败");
                    finishPay(5006,"Pay failed: consume item failed.",null);
                }

                // Runs after both a successful and a failed consume, so the queue refreshes its
                // view of what is still owned.
                deliveryQueue.queryInventory(true);

                LogUtils.d(logPrefix + "End the process of consumption.");
            }
        };

        billingClient.consumeAsync(consumeParams,listener);
    }

    @Override
    public void notifySupplementDelivery() {
        // Only scans when the client is connected. It does not reconnect, unlike consumeItem and
        // queryInventoryAsync.
        if (null == billingClient || !billingClient.isReady()) {
            return;
        }
        if (null != deliveryQueue) {
            deliveryQueue.queryInventory(false);
        }
    }

    /**
     * Clearing the flag before posting makes each flow's callback fire at most once. For example,
     * a second finishPay for the same flow only calls queryOrderStatus. The callback is posted on
     * the UI thread because billing callbacks may arrive on another thread.
     */
    private void finishPay(final int resultCode, final String msg, final String data) {
        if (payInProgress) {
            payInProgress = false;

            if (null != callback) {
                InternalAPI.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(new RastarResult(resultCode, data, msg));
                    }
                });
            }
        }

        // Runs on every call, including when no flow is running and the callback is skipped.
        InternalAPI.queryOrderStatus();
    }


    /**
     * Saves the queue before ending the connection. After billingClient is nulled, connectBilling,
     * consumeItem and queryInventoryAsync do nothing until initBilling runs again. cacheStore and
     * callback are kept.
     */
    @Override
    public void dispose() {
        LogUtils.d(logPrefix + "dispose");
        if (null != deliveryQueue) {
            deliveryQueue.writeToStorage();
        }

        if (null != billingClient) {
            billingClient.endConnection();
            billingClient = null;
        }
        if (null != activity) {
            activity = null;
        }
    }


    /**
     * Receives every purchase result from the billing client, both from launched flows and from
     * purchases Play pushes on its own.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            LogUtils.d("Google 支付状态更新");

            String errorMsg = "";
            // 5002 is the code used for the disconnected branch and the catch-all branch, which do
            // not set one.
            int resultCode = 5002;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LogUtils.d(logPrefix + "Purchase successful.");
                if (null != purchases) {
                    for (Purchase purchase : purchases) {
                        AccountIdentifiers result = purchase.getAccountIdentifiers();
                        // Purchased items without a Play order id go to reward reporting, but only
                        // when a role with both role id and server id is known. Items with an
                        // order id need both identifiers, or the pay ends with 5002. Otherwise
                        // they are enqueued and reported.
                        if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                            if (TextUtils.isEmpty(purchase.getOrderId())) {
                                RoleInfo roleInfo = InternalAPI.getCurrentRoleInfo();
                                if (null != roleInfo && !TextUtils.isEmpty(roleInfo.getRoleId()) && !TextUtils.isEmpty(roleInfo.getServerId())) {
                                    notifyRewardWithToken(purchase, roleInfo);
                                }
                            } else {
                                if (null == result || TextUtils.isEmpty(result.getObfuscatedProfileId()) || TextUtils.isEmpty(result.getObfuscatedAccountId())) {
                                    InternalAPI.trackingErrorLog2RS("error_pay","Purchase data invalid: AccountIdentifiers data is null，GP orderId = " +purchase.getOrderId());
                                    finishPay(5002, "Purchase data invalid", null);
                                } else {
                                    deliverPurchase(purchase);
                                }
                            }

                        } else {
                            // A purchase that is not yet PURCHASED and matches the current order
                            // is answered as pending with 5008. For other orders, the flag is
                            // cleared without answering the callback.
                            if (!TextUtils.isEmpty(orderId) && null != result && orderId.equals(result.getObfuscatedProfileId())) {
                                finishPay(5008, "Purchase pending", null);
                            } else {
                                if (payInProgress) {
                                    payInProgress = false;
                                }
                            }
                        }
                    }
                }
                // The OK branch skips the common finishPay below. A successful delivery is
                // answered later through onDeliveryResult.
                return;
            } else if (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.getResponseCode()) {
                errorMsg = "Google in-app billing purchase user canceled.";
                resultCode = 5003;
                // When the user cancels during a flow, queued purchases of the same product are
                // reported again before the 5003 answer.
                if (payInProgress) {
                    List<RSPurchaseData<Purchase>> purchaseData = deliveryQueue.getPurchaseByProductId(productId);
                    for (RSPurchaseData<Purchase> purchase : purchaseData) {
                        deliveryQueue.notifyDelivery(purchase, false, true);
                    }
                }
            } else if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == billingResult.getResponseCode()) {
                errorMsg = "Google in-app billing purchase busy, item already owned";
                resultCode = 5004;
                // Already owned: queued purchases for the product are reported again, and
                // inventory is scanned so the owned item is picked up. The pay then ends with
                // 5004.
                if (payInProgress) {
                    List<RSPurchaseData<Purchase>> purchaseData = deliveryQueue.getPurchaseByProductId(productId);
                    for (RSPurchaseData<Purchase> purchase : purchaseData) {
                        deliveryQueue.notifyDelivery(purchase, false, true);
                    }
                }
                deliveryQueue.queryInventory(false);

                InternalAPI.trackingErrorLog2RS("error_pay",errorMsg);
            } else if (BillingClient.BillingResponseCode.SERVICE_DISCONNECTED == billingResult.getResponseCode()) {
                errorMsg = "Pay failed internal error: BillingClient disconnected.";
                // Reconnects only while an activity is held. finishPay below runs right away and
                // clears payInProgress, so the setup callback that arrives later scans inventory
                // rather than launching.
                if (null != activity) {
                    connectBilling();
                }
            } else {
                // Any other code is tracked, shown in the debug dialog and answered with 5002.
                errorMsg = String.format(Locale.getDefault(), "Google in-app billing purchase error: [%d]-%s",
                        billingResult.getResponseCode(), billingResult.getDebugMessage());
                InternalAPI.trackingErrorLog2RS("error_pay",errorMsg);
                InternalAPI.showDebugDialog(activity, "error_pay", errorMsg);
            }

            LogUtils.d(logPrefix + "Error purchasing: " + errorMsg);
            finishPay(resultCode, errorMsg, null);
        }
    };

    /**
     * Lists owned one-time purchases and reconciles them with the queue. Like consumeItem, it
     * starts a reconnect without waiting for it when the client is not ready.
     */
    @Override
    public void queryInventoryAsync() {

        if (null == billingClient) {
            return;
        }
        if (!billingClient.isReady()) {
            connectBilling();
        }
        LogUtils.d("queryInventoryAsync");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        final PurchasesResponseListener purchasesResponseListener =
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> dataList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogUtils.d(logPrefix + "Query inventory was successful.");

                            LogUtils.d(logPrefix + "Query inventory purchases size -> " + dataList.size());
                            // Every response path, whether empty, filled or failed, ends in
                            // notifyAllDeliveryDelay.
                            if (dataList.isEmpty()) {
                                deliveryQueue.notifyAllDeliveryDelay();
                                return;
                            }
                            for (final Purchase purchase : dataList) {
                                if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                                    if (TextUtils.isEmpty(purchase.getOrderId())) {
                                        // no order data from third party process.
                                        RoleInfo roleInfo = InternalAPI.getCurrentRoleInfo();
                                        if (null != roleInfo && !TextUtils.isEmpty(roleInfo.getRoleId()) && !TextUtils.isEmpty(roleInfo.getServerId())) {
                                            notifyRewardWithToken(purchase, roleInfo);
                                        }
                                    } else {
                                        // A purchase is enqueued only if the queue has no entry
                                        // for its order id. The first product is used as its
                                        // product id.
                                        if (null == deliveryQueue.getPurchaseByOrderId(purchase.getOrderId()) && !purchase.getProducts().isEmpty()) {
                                            RSPurchaseData<Purchase> data = new RSPurchaseData<>(purchase, purchase.getOrderId(), purchase.getProducts().get(0));
                                            deliveryQueue.inQueue(data);
                                        }
                                        // Acknowledge the purchase if it hasn't already been acknowledged.
                                        if (!purchase.isAcknowledged()) {
                                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                    AcknowledgePurchaseParams.newBuilder()
                                                            .setPurchaseToken(purchase.getPurchaseToken())
                                                            .build();

                                            final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                                                @Override
                                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                    LogUtils.d(String.format(Locale.getDefault(), "%sAcknowledge purchase result--[%d]-%s", logPrefix,
                                                            billingResult.getResponseCode(), billingResult.getDebugMessage()));
                                                    deliverPurchase(purchase);
                                                }
                                            };
                                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                                        }
                                    }
                                }
                            }
                            deliveryQueue.notifyAllDeliveryDelay();
                        } else {
                            LogUtils.d(logPrefix + "Failed to query inventory: " + billingResult);
                            deliveryQueue.notifyAllDeliveryDelay();
                        }
                    }
                };

        billingClient.queryPurchasesAsync(params, purchasesResponseListener);
    }

    /**
     * Purchases with no product are ignored. Others are enqueued under their order id and first
     * product, then reported with forceNotify set to true.
     */
    private void deliverPurchase(Purchase purchase) {
        if (purchase.getProducts().isEmpty()) {
            return;
        }
        RSPurchaseData<Purchase> data = new RSPurchaseData<>(purchase, purchase.getOrderId(), purchase.getProducts().get(0));
        deliveryQueue.inQueue(data);
        doNotifyDelivery(data, true);
    }


    @Override
    public void querySkuDetailsAsync(final List<String> skuList, final RastarCallback callback) {
        // When the client is not connected, the caller gets 400 while a reconnect starts, and must
        // query again later.
        if (null == billingClient || !billingClient.isReady()) {
            RastarResult.onResult(callback, 400,"SDK Not initialized,Please try again later!",null);
            connectBilling();
            return;
        }

        if (null == skuList || skuList.isEmpty()) {
            RastarResult.onResult(callback, 400,"Sku list is empty",null);
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String skuId : skuList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> dataList) {
                        // Each product becomes an object with id, type, title and description.
                        // Price fields are added only for one-time offers. price_amount_micros is
                        // the price times 1,000,000, so 0.99 gives 990000. A product whose JSON
                        // fails is skipped. Only the success answer is posted to the UI thread.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (dataList.isEmpty()) {
                                RastarResult.onResult(callback, 400,"SkuDetails not found",null);
                            } else {
                                final JSONArray skuList = new JSONArray();
                                for (ProductDetails details : dataList) {
                                    try {
                                        JSONObject sku = new JSONObject();
                                        sku.put("productId", details.getProductId());
                                        sku.put("type", details.getProductType());
                                        sku.put("title", details.getTitle());
                                        sku.put("description", details.getDescription());
                                        ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                                        if (null != offerDetails) {
                                            sku.put("price", offerDetails.getFormattedPrice());
                                            sku.put("price_currency_code", offerDetails.getPriceCurrencyCode());
                                            sku.put("price_amount_micros", offerDetails.getPriceAmountMicros());
                                        }
                                        skuList.put(sku);
                                    } catch (Exception ignored) {
                                    }
                                }
                                RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RastarResult.onResult(callback, 200, "Query SkuDetails success", skuList.toString());
                                    }
                                });
                            }

                        } else {
                            String msg = String.format(Locale.getDefault(), "Query SkuDetails failed: %d - %s",
                                    billingResult.getResponseCode(), billingResult.getDebugMessage());
                            RastarResult.onResult(callback, 400,msg,null);

                        }
                    }
                }
        );


    }

    /**
     * First step of reporting a purchase that has no Play order id: a token is fetched and then
     * the receipt is posted together with account and role data. Transport failures re-scan
     * inventory, so the purchase is found and tried again.
     */
    class RewardNotifyCallback extends ApiCallback {

        final GooglePay pay;
        final RoleInfo roleInfo;
        final Purchase purchase;

        RewardNotifyCallback(GooglePay pay, RoleInfo roleInfo, Purchase purchase) {
            this.pay = pay;
            this.roleInfo = roleInfo;
            this.purchase = purchase;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(Throwable throwable) {
            LogUtils.d("Notify google reward with exception ->" + throwable.toString());
            pay.queryInventoryAsync();
        }

        @Override
        public void onSuccess(int code, ResponseData responseData) {
            // A non-200 token response is only logged. No inventory scan follows, unlike
            // onFailure.
            if (200 != responseData.getCode()) {
                LogUtils.d("Notify google reward failed: Get common token failed.");
                return;
            }
            String token = responseData.getData();
            HashMap<String, String> params = new HashMap<>();
            params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
            params.put("cch_id", RastarSdkCore.getInstance().getCCHID());
            params.put("app_id", RastarSdkCore.getInstance().getAppID());
            params.put("md_id", RastarSdkCore.getInstance().getMDID());
            params.put("sys_language", RastarSdkCore.getInstance().getLanguageCode());
            params.put("time_zone", SDKUtils.getTimeZoneID());
            params.put("device_id", SDKDeviceUtils.getSDKDeviceId(RastarSdkCore.getInstance().getAppContext()));
            params.put("token", token);

            AccountInfo accountInfo = InternalAPI.getCurrentAccountInfo();
            // Without a logged-in account the report stops silently.
            if (null == accountInfo) {
                return;
            }
            params.put("access_token", accountInfo.getAccess_token());

            params.put("role_id", roleInfo.getRoleId());
            params.put("role_name", roleInfo.getRoleName());
            params.put("role_level", roleInfo.getRoleLevel());
            params.put("server_id", roleInfo.getServerId());
            params.put("server_name", roleInfo.getServerName());

            // The first product is safe to read because notifyRewardWithToken refused purchases
            // with no products.
            params.put("app_subject_id", purchase.getProducts().get(0));
            params.put("receipt_data", purchase.getOriginalJson());
            params.put("receipt_sign", purchase.getSignature());
            params.put("app_ext", "");

            // Sent with only the fields assembled above. RewardResultCallback handles the reply.
            InternalAPI.postRequestNoCommonParams(ApiUrl.API_GOOGLE_REWARD_NOTIFY, params, new RewardResultCallback(this));

        }

        /**
         * Second step: a 200 reply consumes the purchase, and any failure re-scans inventory to
         * try again.
         */
        class RewardResultCallback extends ApiCallback {
            final RewardNotifyCallback notifyCallback;

            RewardResultCallback(RewardNotifyCallback notifyCallback) {
                this.notifyCallback = notifyCallback;
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.d("Notify google reward with exception ->" + throwable.toString());
                notifyCallback.pay.queryInventoryAsync();
            }

            @Override
            public void onSuccess(int code, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    LogUtils.d("Notify google reward success.");
                    // consumeItem then skips the queue marking, because this purchase has no order
                    // id, and scans inventory afterwards.
                    notifyCallback.pay.consumeItem(new RSPurchaseData<>(notifyCallback.purchase, notifyCallback.purchase.getOrderId(), notifyCallback.purchase.getProducts().get(0)));
                } else {
                    LogUtils.d("Notify google reward failed. ->" + responseData.getMsg());
                    notifyCallback.pay.queryInventoryAsync();
                    InternalAPI.trackingErrorLog2RS("error_pay","预注册奖励上报失败(如果设有预注册奖励，需要特别关注)："+ responseData.getMsg());
                }
            }
        }
    }

    /**
     * Purchases with no products are dropped. Others start the two-step reward report by fetching
     * a token.
     */
    private void notifyRewardWithToken(final Purchase purchase, final RoleInfo roleInfo) {
        if (purchase.getProducts().isEmpty()) {
            return;
        }

        InternalAPI.getToken(new RewardNotifyCallback(this, roleInfo, purchase));
    }

    private String buildPayloadJson(String uid, String orderNo, String orderAmount, String productId, String productName, String notifyUrl) {
        RSPayloadData payloadData = new RSPayloadData();
        payloadData.setUid(uid);
        payloadData.setOrder_no(orderNo);
        payloadData.setOrder_amt(orderAmount);
        payloadData.setProduct_id(productId);
        payloadData.setProduct_name(productName);
        payloadData.setNotify_url(notifyUrl);
        return payloadData.toString();
    }

    /**
     * Posted to the UI thread because it is called from a billing callback. The toast uses a
     * centered custom TextView with the SDK's snackbar background, and any exception is swallowed.
     */
    private void showToast(final Context context, final CharSequence message) {
        InternalAPI.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    TextView view = new TextView(context);
                    view.setPadding(25, 25, 25, 25);
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundResource(R.drawable.rastar_sdk_snackbar_bg);
                    view.setText(message);
                    toast.setView(view);
                    toast.show();
                } catch (Exception e) {
                    //ignore
                }
            }
        });
    }
}
