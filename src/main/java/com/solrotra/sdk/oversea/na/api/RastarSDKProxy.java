/*
 * A single instance that passes each game call on to the RastarSdkCore singleton, so the state set
 * by init (main activity, callback, account) is shared by all calls. init must come first; before
 * it, login and pay have no callback to answer to, and the window calls only log. The lifecycle
 * hooks forward onActivityResult, onResume and onDestroy to the core, while onStart, onRestart,
 * onPause and onStop only write a debug line.
 */
package com.solrotra.sdk.oversea.na.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.ad.RSRewardedVideoAdListener;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;

import java.util.Map;

/**
 * The SDK's facade for the game. Results go to the callback given to init.
 */
public class RastarSDKProxy {
    private static final RastarSDKProxy instance = new RastarSDKProxy();
    /**
     * Bound to the core singleton when the proxy is built, so proxy and core always work on the
     * same state.
     */
    private final RastarSdkCore core = RastarSdkCore.getInstance();

    public static RastarSDKProxy getInstance() {
        return instance;
    }

    /**
     * Reads the config and starts the modules; the callback given here receives every later
     * result, including the login, pay and exit codes.
     */
    public void init(Activity activity, RastarCallback callback) {
        core.init(activity, callback);
    }

    public String getAppID() {
        return core.getAppID();
    }

    public String getCCHID() {
        return core.getCCHID();
    }

    /**
     * Success arrives as 2001 with the access token and uid, failure as 2002, cancel as 2003.
     */
    public void userLogin() {
        core.userLogin();
    }

    public void userSwitchAccount() {
        core.userSwitchAccount();
    }

    public void userLogout() {
        core.userLogout();
    }

    public void hideFloatBall() {
        core.hideFloatBall();
    }

    /**
     * Needs a signed-in account; without one, only an error is logged and the game gets no result.
     */
    public void openFlowWindow(RSFunctionViewType type) {
        core.openFlowWindow(type);
    }

    public void userPay(PayInfo payInfo) {
        core.userPay(payInfo);
    }

    public void roleEnterGame(RoleInfo roleInfo) {
        core.roleEnterGame(roleInfo);
    }

    public void roleCreate(RoleInfo roleInfo) {
        core.roleCreate(roleInfo);
    }

    public void roleUpgrade(RoleInfo roleInfo) {
        core.roleUpgrade(roleInfo);
    }

    /**
     * Tracked only while AppsFlyer is enabled; otherwise the event name is just logged.
     */
    public void eventTracking(String eventName, Map<String, Object> values) {
        core.eventTracking(eventName, values);
    }

    public void showExitDialog() {
        core.showExitDialog();
    }

    public void openServiceCenter(Activity activity) {
        core.openServiceCenter(activity);
    }

    /**
     * The review result goes to this callback, not to init's.
     */
    public void showGoogleReviewFlow(RastarCallback callback) {
        core.showGoogleReviewFlow(callback);
    }

    /**
     * Share results go to this callback, not init's, and arrive only if onActivityResult is
     * forwarded too.
     */
    public void share(Activity activity, RSSharePhotoContent content, String channel, RastarCallback callback) {
        core.share(activity, content, channel, callback);
    }

    public void setRewardedVideoAdListener(RSRewardedVideoAdListener listener) {
        core.setRewardedVideoAdListener(listener);
    }

    public boolean isRewardedVideoAvailable() {
        return core.isRewardedVideoAvailable();
    }

    public boolean isRewardedVideoPlacementCapped(String placementName) {
        return core.isRewardedVideoPlacementCapped(placementName);
    }

    public void showRewardedVideo(Activity activity, String placementName) {
        core.showRewardedVideo(activity, placementName);
    }

    /**
     * Must be called from the game activity's onActivityResult so that the share sheet's result
     * reaches its registered callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        core.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delivers undelivered purchases, but only while the core holds a main activity.
     */
    public void onResume() {
        core.onResume();
    }

    /**
     * Clears the core's main activity, after which login and pay fail with "SDK Not init" until
     * init runs again.
     */
    public void onDestroy() {
        core.onDestroy();
    }

    /**
     * The new intent becomes the main activity's, so a deep link in it is read from there.
     */
    public void onNewIntent(Intent intent) {
        // With no main activity (before init or after onDestroy), the intent is dropped.
        if (core.getMainActivity() != null) {
            core.getMainActivity().setIntent(intent);
        }
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Bounded by both arrays, so a shorter grantResults is never indexed past its end; denied
        // permissions are only logged and nothing is asked again.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                LogUtils.d("Permission denied: " + permissions[i]);
            }
        }
    }

    public void onStart() {
        LogUtils.d("onStart");
    }

    public void onRestart() {
        LogUtils.d("onRestart");
    }

    public void onPause() {
        LogUtils.d("onPause");
    }

    public void onStop() {
        LogUtils.d("onStop");
    }
}
