/*
 * Order details sent with a pay notify; RSPurchaseDeliveryQueue turns the JSON from toString into
 * form params, one for each non-null field.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

import com.google.gson.Gson;

/**
 * What the server's pay notify is told of an order; toString gives its JSON.
 */
public class RSPayloadData {
    /**
     * The field names become the JSON keys and so the server's param names; renaming one changes
     * the request.
     */
    private String uid;
    private String order_no;
    private String order_amt;
    private String product_id;
    private String product_name;
    private String notify_url;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_amt(String order_amt) {
        this.order_amt = order_amt;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    @Override
    public String toString() {
        // Gson leaves null fields out, so an unset field is not sent at all rather than sent
        // empty.
        return new Gson().toJson(this);
    }
}
