package com.appsflyer.deeplink;

/** Stand-in for the tracking service: deep link callback. */
public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult deepLinkResult);
}
