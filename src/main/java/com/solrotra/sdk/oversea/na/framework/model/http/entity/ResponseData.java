/*
 * Parses a server body into its code, message and data.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer {"code", "msg", "data"}; data is kept as text (JSON text for an object).
 */
public class ResponseData {
    private final int code;
    private final String msg;
    private final String data;

    public ResponseData(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // getInt throws when code is missing or not numeric, so such a body fails to build.
        this.code = json.getInt("code");
        // optString gives an empty string when msg is absent.
        this.msg = json.optString("msg");
        // A missing or JSON-null data becomes null; otherwise it is its text, for example
        // {"uid":"7"} for an object or 5 for a number.
        this.data = json.isNull("data") ? null : json.get("data").toString();
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
