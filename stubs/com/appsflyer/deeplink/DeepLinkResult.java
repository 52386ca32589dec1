package com.appsflyer.deeplink;

/** Stand-in for the tracking service: a resolved deep link. */
public class DeepLinkResult {
    /**
     * Holds only a link string; the library's result carries a status, an error and a DeepLink
     * object instead.
     */
    public final String link;

    public DeepLinkResult(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "DeepLinkResult{link=" + link + "}";
    }
}
