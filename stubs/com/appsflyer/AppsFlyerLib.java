package com.appsflyer;

import android.content.Context;

import com.appsflyer.deeplink.DeepLinkListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the tracking service: sends nothing, keeps what it is given so a run or a test
 * can read it, and prints each event.
 */
public class AppsFlyerLib {
    private static AppsFlyerLib instance = new AppsFlyerLib();

    public boolean debugLog;
    public String androidId;
    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public boolean started;
    public DeepLinkListener deepLinkListener;
    public String customerUserId;
    public Map<String, Object> additionalData;
    public final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Forgets all that was given, as a new process would. */
    public static void reset() {
        instance = new AppsFlyerLib();
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        // Only notes whether init got a dev key; neither the conversion nor the deep link listener
        // is ever called, unlike the library, which reports attribution to them after start.
        started = devKey != null;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        this.deepLinkListener = listener;
    }

    public void setCustomerUserId(String id) {
        this.customerUserId = id;
    }

    public void setAdditionalData(Map<String, Object> data) {
        this.additionalData = data;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        System.out.println("AppsFlyer: event " + eventName + " " + values);
        events.add(values == null ? eventName : eventName + values);
    }
}
