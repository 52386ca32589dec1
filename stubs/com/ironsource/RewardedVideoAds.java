package com.ironsource;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the rewarded-video ad network, its API written from the SDK's needs. Ready once
 * initialised with an app key; a show rewards through the listener. A test may make it
 * unavailable or cap a placement.
 */
public class RewardedVideoAds {
    public interface Listener {
        void onRewarded(String placementName, String rewardName, int rewardAmount);

        void onShowFailed(int errorCode, String errorMessage);
    }

    private static String appKey;
    private static boolean unavailable = false;
    private static final Set<String> capped = new HashSet<>();
    private static Listener listener;

    public static void init(Activity activity, String key) {
        appKey = key;
    }

    public static void setListener(Listener rewardListener) {
        listener = rewardListener;
    }

    public static boolean isAvailable() {
        return appKey != null && !appKey.isEmpty() && !unavailable;
    }

    public static boolean isPlacementCapped(String placementName) {
        return capped.contains(placementName);
    }

    public static void show(Activity activity, final String placementName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!isAvailable()) {
                    listener.onShowFailed(509, "No ads to show");
                } else if (isPlacementCapped(placementName)) {
                    listener.onShowFailed(524, "Placement " + placementName + " is capped");
                } else {
                    listener.onRewarded(placementName, "Reward", 1);
                }
            }
        });
    }

    /** Test's call: no ad can be shown. */
    public static void setTestUnavailable(boolean value) {
        unavailable = value;
    }

    /** Test's call: the placement has reached its cap. */
    public static void capTestPlacement(String placementName) {
        capped.add(placementName);
    }
}
