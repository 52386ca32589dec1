/*
 * Keeps paid store purchases in a map keyed by order id, mirrored as JSON in a file, and drives
 * their delivery together with an RSPurchaseHolder. The holder starts a delivery and calls back
 * into doNotifyDelivery with the receipt. That method posts to the pay-notify API, marks the item
 * delivered on a 200 reply, reports to the holder and asks it to consume; setConsumed then removes
 * the item. readFromStorage replaces the whole map, so it must run before any inQueue.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.pay.entity.RSPayloadData;
import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paid purchases waiting to be delivered and consumed, keyed by store order id. The queue
 * stores itself in a file (under the app's files folder) after every change, so what is
 * undelivered survives a restart. A delivery notifies the server, then tells the holder
 * (onDeliveryResult) and consumes the item; what is still undelivered is retried after every
 * inventory scan.
 */
public class RSPurchaseDeliveryQueue<T> {
    private final RSPurchaseHolder<T> holder;
    private final File storage;
    private final String queueDataKey;
    private final Type queueType;
    private final Gson gson = new Gson();
    /**
     * Replaced wholesale by readFromStorage; otherwise changed only under the queue's lock.
     */
    private Map<String, RSPurchaseData<T>> queue = new HashMap<>();
    /**
     * Order ids whose notify is in flight, so a second attempt for the same order is dropped until
     * the first answers.
     */
    private final Set<String> notifying = new HashSet<>();

    /**
     * @param queueFile    the storage file, relative to the app's files folder
     * @param queueDataKey the key of the queue in that file
     * @param purchaseDataKey the key of one purchase; unused, as the queue is stored whole
     * @param purchaseType the type of T; unused, as queueType carries it
     * @param queueType    the type of the queue, a map from order id to RSPurchaseData of T
     */
    public RSPurchaseDeliveryQueue(Context context, RSPurchaseHolder<T> holder, String queueFile, String queueDataKey,
                                   String purchaseDataKey, Type purchaseType, Type queueType) {
        this.holder = holder;
        this.storage = new File(context.getFilesDir(), queueFile);
        this.queueDataKey = queueDataKey;
        this.queueType = queueType;
    }

    public synchronized void readFromStorage() {
        if (!storage.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(storage)) {
            byte[] bytes = new byte[(int) storage.length()];
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            // The file's JSON object holds the queue, as a JSON string, under queueDataKey:
            // org.json reads the wrapper and Gson the map. A missing key gives "", for which Gson
            // returns null, so the current map stays.
            Map<String, RSPurchaseData<T>> stored = gson.fromJson(
                    new JSONObject(new String(bytes, StandardCharsets.UTF_8)).optString(queueDataKey), queueType);
            if (stored != null) {
                queue = stored;
            }
        } catch (IOException | JSONException | RuntimeException e) {
            LogUtils.e("Read purchase queue failed: " + e);
        }
    }

    public synchronized void writeToStorage() {
        storage.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(storage)) {
            // Each write overwrites the whole file; a failure is only logged.
            out.write(new JSONObject().put(queueDataKey, gson.toJson(queue, queueType)).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            LogUtils.e("Write purchase queue failed: " + e);
        }
    }

    /**
     * Queues a purchase unless its order id is queued already.
     */
    public synchronized void inQueue(RSPurchaseData<T> data) {
        // A second purchase with a queued order id is ignored, keeping the first entry and its
        // delivered flag.
        if (!queue.containsKey(data.getOrderId())) {
            queue.put(data.getOrderId(), data);
            writeToStorage();
        }
    }

    public synchronized RSPurchaseData<T> getPurchaseByOrderId(String orderId) {
        return queue.get(orderId);
    }

    public synchronized List<RSPurchaseData<T>> getPurchaseByProductId(String productId) {
        List<RSPurchaseData<T>> list = new ArrayList<>();
        for (RSPurchaseData<T> data : queue.values()) {
            if (data.getProductId().equals(productId)) {
                list.add(data);
            }
        }
        return list;
    }

    /**
     * A consumed purchase leaves the queue.
     */
    public synchronized void setConsumed(RSPurchaseData<T> data, boolean consumed) {
        // With consumed false, or an order not in the queue, nothing changes and nothing is
        // written.
        if (consumed && queue.remove(data.getOrderId()) != null) {
            writeToStorage();
        }
    }

    /**
     * Asks the holder for the store's inventory, which ends in notifyAllDeliveryDelay.
     */
    public void queryInventory(boolean afterConsume) {
        LogUtils.d("Query inventory" + (afterConsume ? " after consume" : ""));
        holder.queryInventoryAsync();
    }

    /**
     * Retries every queued purchase: an undelivered one is notified, a delivered one consumed.
     */
    public void notifyAllDeliveryDelay() {
        List<RSPurchaseData<T>> list;
        // The copy is made under the lock, so the holder runs without it and the loop is
        // unaffected if the queue changes meanwhile.
        synchronized (this) {
            list = new ArrayList<>(queue.values());
        }
        for (RSPurchaseData<T> data : list) {
            notifyDelivery(data, true, false);
        }
    }

    public void notifyDelivery(RSPurchaseData<T> data, boolean delayed, boolean forceNotify) {
        LogUtils.d((delayed ? "Retry delivery of " : "Deliver ") + data);
        holder.doNotifyDelivery(data, forceNotify);
    }

    /**
     * Tells the server of a paid purchase (skipped for a delivered one unless forced) and, once it
     * takes it, consumes the item. One notify per order runs at a time.
     */
    public void doNotifyDelivery(RSPurchaseData<T> data, RSPayloadData payloadData, String receiptData, String receiptSign,
                                 boolean forceNotify) {
        final RSPurchaseData<T> queued;
        synchronized (this) {
            // The queued entry is preferred so its delivered flag is the one checked and set. An
            // order not in the queue is still notified, but its delivered flag is never written to
            // the file.
            queued = queue.containsKey(data.getOrderId()) ? queue.get(data.getOrderId()) : data;
            // Example: after a 200 reply, if consuming has not finished, a later retry finds
            // delivered true and only consumes again instead of posting twice.
            if (queued.isDelivered() && !forceNotify) {
                holder.consumeItem(queued);
                return;
            }
            // add returns false when this order is already in flight; the duplicate then ends with
            // no callback at all.
            if (!notifying.add(data.getOrderId())) {
                return;
            }
        }
        // The payload's JSON becomes the base params; fields Gson left out as null are not sent.
        HashMap<String, String> params = gson.fromJson(payloadData.toString(), new TypeToken<HashMap<String, String>>() {
        }.getType());
        params.put("store_order_id", data.getOrderId());
        params.put("receipt_data", receiptData);
        params.put("receipt_sign", receiptSign);
        InternalAPI.postRequest(ApiUrl.API_PAY_NOTIFY, params, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable throwable) {
                done(false, "Notify delivery failed: " + throwable);
            }

            @Override
            public void onSuccess(int code, ResponseData responseData) {
                // Only code 200 in the body counts as delivered; any other code, or a failed
                // request, is reported as 5007 and the item stays queued for the next retry.
                done(200 == responseData.getCode(), responseData.getMsg());
            }

            private void done(boolean delivered, String msg) {
                synchronized (RSPurchaseDeliveryQueue.this) {
                    // The in-flight mark is cleared before the holder is called, so a retry
                    // started from onDeliveryResult or consumeItem is not dropped.
                    notifying.remove(queued.getOrderId());
                    if (delivered) {
                        queued.setDelivered(true);
                        // Saved before consuming, so after a restart an item that was delivered
                        // but not consumed is consumed without notifying the server again.
                        writeToStorage();
                    }
                }
                holder.onDeliveryResult(delivered ? 5001 : 5007, msg, queued);
                if (delivered) {
                    holder.consumeItem(queued);
                }
            }
        });
    }
}
