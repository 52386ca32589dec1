package com.appsflyer;

import java.util.Map;

/** Stand-in for the tracking service: attribution callbacks. */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> map);

    void onAttributionFailure(String error);
}
