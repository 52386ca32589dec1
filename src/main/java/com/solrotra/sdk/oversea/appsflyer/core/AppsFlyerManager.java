/*
 * Starts AppsFlyer tracking and tags its data with this SDK's app, channel, device and user ids.
 * init takes the dev key from a string resource, or else from the SDK config asset, and reads the
 * debug switch from that same asset. If any step fails it returns with enabled left false;
 * otherwise it sets enabled true, installs a conversion listener that only logs, and calls the
 * library's init and then start. initDeepLink sends the additional data with an empty uid. After
 * login, setUserAccount sends the same fields with the real uid and also sets it as the customer
 * user id.
 */
package com.solrotra.sdk.oversea.appsflyer.core;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * AF统计
 */
public class AppsFlyerManager {

    /**
     * Eager singleton, built when the class loads; the private constructor leaves getInstance as
     * the only way to get it.
     */
    private static final AppsFlyerManager instance = new AppsFlyerManager();

    private AppsFlyerManager() {
    }

    public static AppsFlyerManager getInstance() {
        return instance;
    }

    /**
     * 是否启用统计
     */
    private boolean enabled = false;

    /**
     * 初始化AF
     */
    public void init(Application application) {
        // The resource value wins; the properties file's Appflyer_key is read only when this
        // string is empty or null.
        String devKey = ResourcesUtils.getString("rastar_appsflyer_dev_key", application);

        // Every path that leaves the try block without assigning this also returns, so it is
        // definitely assigned when setDebugLog uses it.
        boolean debugSwitch;
        try {
            Properties properties = new Properties();
            AssetManager assetManager = application.getResources().getAssets();
            // A missing or unreadable config asset throws IOException, which the catch below turns
            // into a silent disable.
            try (InputStream inputStream = assetManager.open(SDKConstants.CONFIG_FILE_NAME)) {
                properties.load(inputStream);
            }
            // parseBoolean gives false for a missing key or any text other than "true" (case
            // ignored), so debug logging is off by default.
            debugSwitch = Boolean.parseBoolean(properties.getProperty("Debug_Switch"));

            if (TextUtils.isEmpty(devKey)) {
                // A key that is present but empty passes here and is caught by the empty check
                // below.
                if (properties.containsKey("Appflyer_key")) {
                    devKey = properties.getProperty("Appflyer_key");
                } else {
                    enabled = false;
                    return;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            enabled = false;
            return;
        }

        // Only this disable path reports to the remote error log; the earlier returns just leave
        // enabled false.
        if (TextUtils.isEmpty(devKey)) {
            enabled = false;
            InternalAPI.trackingErrorLog2RS("error_init", "AppsFlyer devKey not setting, AppsFlyer tracking is disabled");
            return;
        }
        enabled = true;

        AppsFlyerLib.getInstance().setDebugLog(debugSwitch);

        // A failure to read the Android ID is only printed, so tracking still starts without it.
        try {
            AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidID(application));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All four callbacks only write to the log; attribution and conversion data go nowhere
        // else.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet())
                    LogUtils.d("rs_sdk_na", "attribute: " + attrName + " = " + map.get(attrName));
            }

            @Override
            public void onAttributionFailure(String error) {
                LogUtils.d("rs_sdk_na", "error onAttributionFailure : " + error);

            }

            @Override
            public void onConversionDataFail(String error) {
                // 收录失败
                LogUtils.d("rs_sdk_na", "error getting conversion data: " + error);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // 收录成功
                // 获取转化数据详细信息
                StringBuilder builder = new StringBuilder();
                for (String key : conversionData.keySet()) {
                    builder.append(key)
                            .append(" = ")
                            .append(conversionData.get(key))
                            .append("\n");
                }
                LogUtils.d("rs_sdk_na", "AppsFlyer onConversionDataSuccess: \n" + builder.toString());
            }
        };
        // The library must be initialised with the key and listener before start below begins
        // tracking.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, application);


        // 初始化追踪
        AppsFlyerLib.getInstance().start(application);

    }

    /**
     * 初始化DeepLink解析
     *
     * @param mainActivity 起始activity
     */
    public void initDeepLink(Activity mainActivity, String devKey, RastarCallback callback) {
        // The subscribed listener only logs each deep link result.
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                LogUtils.d("rs_sdk_na", "AppsFlyer onDeepLinking: " + deepLinkResult.toString());
            }
        });
        // Attaches app, channel and device ids before any login, with uid as the empty string.
        setAdditionalData("");
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置用户id
     * 当用户登录成功后调用
     *
     * @param accountInfo 用户详细信息
     */
    public void setUserAccount(AccountInfo accountInfo) {
        // Each missing piece (account, detail or uid) returns without calling AppsFlyer, so
        // nothing is sent until a non-empty uid exists.
        if (accountInfo == null) {
            return;
        }

        UserDetail userDetail = accountInfo.getUserDetail();
        if (userDetail == null) {
            return;
        }

        String uid = userDetail.getUid();

        if (TextUtils.isEmpty(uid)) {
            return;
        }

        //当用户登录成功后你可以记录用户的唯一标识
        AppsFlyerLib.getInstance().setCustomerUserId(uid);

        //RS KEY
        setAdditionalData(uid);
    }

    /**
     * Builds a new map on each call from RastarSdkCore's current ids plus the given uid.
     */
    private void setAdditionalData(String uid) {
        Map<String, Object> additionalData = new HashMap<>();
        additionalData.put("app_id", RastarSdkCore.getInstance().getAppID());
        additionalData.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        additionalData.put("device_id", RastarSdkCore.getInstance().getSDKDeviceId());
        additionalData.put("uid", uid);
        AppsFlyerLib.getInstance().setAdditionalData(additionalData);
    }
}
