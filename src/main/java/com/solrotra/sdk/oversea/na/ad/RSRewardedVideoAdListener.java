/*
 * Receives, from the SDK core's ad-network listener, the reward or the show failure of a rewarded
 * video.
 */
package com.solrotra.sdk.oversea.na.ad;

/**
 * Told how a shown rewarded video ended.
 */
public interface RSRewardedVideoAdListener {
    void onAdRewarded(String placementName, String rewardName, int rewardAmount);

    void onAdShowFailed(int errorCode, String errorMsg);
}
