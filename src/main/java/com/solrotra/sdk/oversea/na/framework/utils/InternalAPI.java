/*
 * Gives SDK modules static access to the core singleton's activity, account, role and UI thread,
 * and sends form-encoded POST requests to the SDK server. postRequest adds the common params and
 * passes them to postRequestNoCommonParams. That method builds the body and calls onStart on the
 * caller's thread, then runs the request on one shared background thread, so requests go out in
 * the order they are posted. Every answer or error reaches the callback on the UI thread.
 * trackingErrorLog2RS and queryOrderStatus only log the reply through LogCallback, while getToken
 * hands it to its caller.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the SDK's modules use of the core: its state, the UI thread, and the SDK server (form
 * POSTs to the config's Api_Base_Url, one at a time, answered on the UI thread).
 */
public class InternalAPI {
    /**
     * One thread, so a slow request delays every later one; it lives for the whole process.
     */
    private static final ExecutorService http = Executors.newSingleThreadExecutor();

    public static Activity getMainActivity() {
        return RastarSdkCore.getInstance().getMainActivity();
    }

    public static AccountInfo getCurrentAccountInfo() {
        return RastarSdkCore.getInstance().getAccountInfo();
    }

    public static RoleInfo getCurrentRoleInfo() {
        return RastarSdkCore.getInstance().getRoleInfo();
    }

    public static void runOnUIThread(Runnable runnable) {
        RastarSdkCore.getInstance().runOnUIThread(runnable);
    }

    /**
     * Shows the message only when the config's Debug_Switch is true.
     */
    public static void showDebugDialog(final Activity activity, final String title, final String msg) {
        // The check runs on the calling thread and the dialog is built on the UI thread. A missing
        // key, or any value other than "true" (case ignored), counts as off.
        if (activity == null || !Boolean.parseBoolean(RSProperties.getInstance().getString("Debug_Switch", "false"))) {
            return;
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("OK", null).show();
            }
        });
    }

    public static void trackingErrorLog2RS(String type, String msg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("msg", msg);
        // With no signed-in account the log is sent without a uid.
        AccountInfo accountInfo = getCurrentAccountInfo();
        if (accountInfo != null) {
            params.put("uid", accountInfo.getUserDetail().getUid());
        }
        postRequest(ApiUrl.API_ERROR_LOG, params, new LogCallback(ApiUrl.API_ERROR_LOG));
    }

    /**
     * Asks the server for the signed-in account's orders, and logs them.
     */
    public static void queryOrderStatus() {
        AccountInfo accountInfo = getCurrentAccountInfo();
        // When nobody is signed in, nothing is sent and no callback is made.
        if (accountInfo == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accountInfo.getAccess_token());
        postRequest(ApiUrl.API_ORDER_STATUS, params, new LogCallback(ApiUrl.API_ORDER_STATUS));
    }

    /**
     * A one-use common token from the server, in the answer's data.
     */
    public static void getToken(ApiCallback callback) {
        // Only the common params go into the body.
        postRequest(ApiUrl.API_COMMON_TOKEN, new HashMap<String, String>(), callback);
    }

    /**
     * Posts the params with the SDK's common params (app, channel, device, time, language).
     */
    public static void postRequest(String api, Map<String, String> params, ApiCallback callback) {
        RastarSdkCore core = RastarSdkCore.getInstance();
        // Copies the caller's map, so the common keys never change it; a caller key with the same
        // name as a common one is overwritten.
        Map<String, String> all = new HashMap<>(params);
        all.put("app_id", core.getAppID());
        all.put("cch_id", core.getCCHID());
        all.put("md_id", core.getMDID());
        all.put("device_id", core.getSDKDeviceId());
        all.put("sys_language", core.getLanguageCode());
        // tm is in whole seconds (see SDKUtils.getTimeStamp), not milliseconds.
        all.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        postRequestNoCommonParams(api, all, callback);
    }

    public static void postRequestNoCommonParams(final String api, Map<String, String> params, final ApiCallback callback) {
        final StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are left out rather than sent empty, and pair order follows HashMap
                // iteration. Example: {a=1, b=null, c="x y"} gives "a=1&c=x+y", in either pair
                // order.
                if (entry.getValue() != null) {
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        // A missing Api_Base_Url leaves just the api path, which new URL rejects, so the callback
        // gets onFailure.
        final String url = RSProperties.getInstance().getString("Api_Base_Url", "") + api;
        // onStart runs synchronously before the request is queued, on whatever thread called,
        // which may not be the UI thread.
        callback.onStart();
        http.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // For a 4xx or 5xx status getInputStream throws, so such answers arrive as
                    // onFailure, not as onSuccess with that code.
                    final int code = connection.getResponseCode();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, n);
                        }
                    }
                    // The whole body is read into memory and parsed by ResponseData before the
                    // switch to the UI thread.
                    final ResponseData responseData = new ResponseData(bytes.toString("UTF-8"));
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(code, responseData);
                        }
                    });
                } catch (final Exception e) {
                    // Any error, from connecting to parsing, is handed to onFailure on the UI
                    // thread.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only logs the answer.
     */
    public static class LogCallback extends ApiCallback {
        private final String api;

        public LogCallback(String api) {
            this.api = api;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(Throwable throwable) {
            LogUtils.e(api + " failed: " + throwable);
        }

        @Override
        public void onSuccess(int code, ResponseData responseData) {
            // Logs the server's own code and message from the body; the HTTP status is ignored.
            LogUtils.d(api + " -> " + responseData.getCode() + " " + responseData.getMsg() + " " + responseData.getData());
        }
    }
}
