/*
 * Holds the SDK's shared state. init stores the main activity, app context and result callback,
 * reads the ids from the config, and starts AppsFlyer, the Google core and the rewarded-video ads
 * only when App_ID and CCH_ID are both present. Login runs Facebook sign-in, then trades its id
 * and token with the server for the account that role reports, phone binding and the float ball
 * rely on. Results are numbered codes sent to the init callback: 1xxx for init and exit, 2xxx for
 * the account, 3xxx for share and 5002 for pay.
 */
package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.ironsource.RewardedVideoAds;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.appsflyer.core.AppsFlyerManager;
import com.solrotra.sdk.oversea.facebook.user.FacebookUserImpl;
import com.solrotra.sdk.oversea.google.core.RSGGCore;
import com.solrotra.sdk.oversea.google.pay.RSGGPay;
import com.solrotra.sdk.oversea.na.ad.RSRewardedVideoAdListener;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's core: reads the config, starts and joins the modules (AppsFlyer, the Google core and
 * pay, Facebook sign-in, the ad network), keeps the current account and role, and gives every
 * result to the callback given to init.
 */
public class RastarSdkCore {
    private static final RastarSdkCore instance = new RastarSdkCore();
    /**
     * The request code under which share registers its callback and starts the chooser;
     * onActivityResult routes results with this code back to that callback.
     */
    private static final int SHARE_REQUEST_CODE = 0x5a01;

    /**
     * Bound to the main looper, so runOnUIThread can post work from any thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final RSAbsCore googleCore = new RSGGCore();
    private final RSGGPay pay = new RSGGPay();
    /**
     * Set by init and cleared by onDestroy; login, pay, the dialogs and the float ball need it
     * non-null.
     */
    private Activity mainActivity;
    private Context appContext;
    /**
     * Receives every result of the core except those of share and the review flow, which use their
     * own callbacks; it stays null until init.
     */
    private RastarCallback callback;
    /**
     * Empty until init reads the config, and an empty string, never null, when a key is missing.
     */
    private String appID = "";
    private String cchID = "";
    private String mdID = "";
    /**
     * Set only by a successful server login and cleared by every sign-out; null means no account
     * is signed in.
     */
    private AccountInfo accountInfo;
    /**
     * The last role passed to a role report; sign-out and onDestroy keep it.
     */
    private RoleInfo roleInfo;
    /**
     * Read at each ad event, so it may be set before or after init; null drops the events.
     */
    private RSRewardedVideoAdListener adListener;
    /**
     * The float ball view currently added to the activity's content, or null when none is shown.
     */
    private View floatBall;

    public static RastarSdkCore getInstance() {
        return instance;
    }

    /**
     * 1001 when the config holds an app id and a channel id and the modules are started; 1002
     * when the config is missing or lacks them.
     */
    public void init(Activity activity, RastarCallback callback) {
        // Stored before the config is checked, so even after a 1002 the activity, context and
        // callback stay set.
        this.mainActivity = activity;
        this.appContext = activity.getApplicationContext();
        this.callback = callback;
        RSProperties properties = RSProperties.getInstance();
        // When the asset can't be read, load returns false and leaves the config empty, so every
        // key below falls back to an empty string.
        boolean loaded = properties.load(activity);
        appID = properties.getString("App_ID", "");
        cchID = properties.getString("CCH_ID", "");
        mdID = properties.getString("MD_ID", "");
        // Both ids must be non-empty, while MD_ID may be missing. For example, a config with
        // App_ID=10 but no CCH_ID gives 1002 and starts no module.
        if (!loaded || TextUtils.isEmpty(appID) || TextUtils.isEmpty(cchID)) {
            RastarResult.onResult(callback, 1002, "SDK init failed: " + SDKConstants.CONFIG_FILE_NAME + " missing or without App_ID and CCH_ID", null);
            return;
        }
        // AppsFlyer starts before the other modules; its deep-link setup takes Appflyer_key from
        // the config, or an empty string when it is absent.
        AppsFlyerManager.getInstance().init(activity.getApplication());
        AppsFlyerManager.getInstance().initDeepLink(activity, properties.getString("Appflyer_key", ""), callback);
        googleCore.init(activity, null, callback);
        // The ad-network app key comes from an app string resource, not from the config.
        RewardedVideoAds.init(activity, ResourcesUtils.getString("rastar_ironsource_app_key", activity));
        // This listener is set once here and forwards to whatever adListener holds when an event
        // arrives.
        RewardedVideoAds.setListener(new RewardedVideoAds.Listener() {
            @Override
            public void onRewarded(String placementName, String rewardName, int rewardAmount) {
                if (adListener != null) {
                    adListener.onAdRewarded(placementName, rewardName, rewardAmount);
                }
            }

            @Override
            public void onShowFailed(int errorCode, String errorMessage) {
                if (adListener != null) {
                    adListener.onAdShowFailed(errorCode, errorMessage);
                }
            }
        });
        // Sent only after all modules have started; an exception thrown above ends init without
        // any result.
        RastarResult.onResult(callback, 1001, "SDK init success", null);
    }

    public void userLogin() {
        // A plain login reports failure as 2002 and cancel as 2003; success is the 2001 sent by
        // loginToServer.
        login(2002, 2003);
    }

    /**
     * Signs the current account out and signs in anew: success is a login (2001), failure 2005,
     * cancel 2006.
     */
    public void userSwitchAccount() {
        // Signs out first, so the account and float ball are gone even if the new sign-in fails.
        signOut();
        login(2005, 2006);
    }

    /**
     * The game's logout: signs out, and the next login is a switch (2010).
     */
    public void userLogout() {
        signOut();
        RastarResult.onResult(callback, 2010, "Logout, the next login switches account", null);
    }

    private void signOut() {
        // Facebook sign-out comes first, then the account is cleared and the ball removed;
        // roleInfo is kept.
        FacebookUserImpl.getInstance().logOut();
        accountInfo = null;
        hideFloatBall();
    }

    /**
     * failCode and cancelCode let each caller report its own codes. The Facebook result uses 2001
     * for success and 2003 for cancel, and anything else counts as failure.
     */
    private void login(final int failCode, final int cancelCode) {
        if (mainActivity == null) {
            // Sends the caller's fail code rather than an init error; before init the callback is
            // still null, so nothing arrives.
            RastarResult.onResult(callback, failCode, "SDK Not init", null);
            return;
        }
        FacebookUserImpl.getInstance().login(mainActivity, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (2001 == result.code) {
                    loginToServer(result.data, failCode);
                } else {
                    // For example, from userSwitchAccount a Facebook 2003 becomes 2006, and a
                    // Facebook 2002 becomes 2005.
                    RastarResult.onResult(callback, 2003 == result.code ? cancelCode : failCode, result.msg, null);
                }
            }
        });
    }

    /**
     * The server turns the Facebook id and token into the SDK account.
     */
    private void loginToServer(String facebookData, final int failCode) {
        // The Facebook data is JSON text with id, access_token and name. optString gives empty
        // strings for missing keys, so only text that can't be parsed fails here.
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject facebook = new JSONObject(facebookData);
            params.put("open_id", facebook.optString("id"));
            params.put("open_token", facebook.optString("access_token"));
            params.put("name", facebook.optString("name"));
        } catch (JSONException e) {
            RastarResult.onResult(callback, failCode, "Login failed: " + e.getMessage(), null);
            return;
        }
        // A request failure and a server code other than 200 both give failCode.
        InternalAPI.postRequest(ApiUrl.API_LOGIN, params, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable throwable) {
                RastarResult.onResult(callback, failCode, "Login failed: " + throwable, null);
            }

            @Override
            public void onSuccess(int code, ResponseData responseData) {
                // The code in the answer's body decides success, not the HTTP code argument.
                if (200 != responseData.getCode()) {
                    RastarResult.onResult(callback, failCode, "Login failed: " + responseData.getMsg(), null);
                    return;
                }
                // The answer's data, JSON text, becomes the account; it is set before AppsFlyer
                // and the float ball use it.
                accountInfo = new Gson().fromJson(responseData.getData(), AccountInfo.class);
                AppsFlyerManager.getInstance().setUserAccount(accountInfo);
                showFloatBall();
                // The game gets only the access token and uid, as a JSON object in data.
                Map<String, String> data = new HashMap<>();
                data.put("accessToken", accountInfo.getAccess_token());
                data.put("uid", accountInfo.getUserDetail().getUid());
                RastarResult.onResult(callback, 2001, "Login success", new JSONObject(data).toString());
            }
        });
    }

    private void showFloatBall() {
        // Removes any earlier ball first, so repeated logins never stack two balls.
        hideFloatBall();
        ImageView ball = new ImageView(mainActivity);
        // The drawable is looked up by name at run time.
        ball.setImageResource(ResourcesUtils.getId("rs_float_ball", "drawable", mainActivity));
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountWindow();
            }
        });
        ViewGroup content = mainActivity.findViewById(android.R.id.content);
        // Added last to the activity's content frame, so it draws above the game's views, pinned
        // to the start edge and centred vertically.
        content.addView(ball, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        floatBall = ball;
    }

    public void hideFloatBall() {
        // Null-checked so that calls with no ball shown, as from signOut or onDestroy, do nothing;
        // after removal the field is reset, so a second call also does nothing.
        if (floatBall != null) {
            ((ViewGroup) floatBall.getParent()).removeView(floatBall);
            floatBall = null;
        }
    }

    /**
     * The float ball's account window: bind phone, or switch account, which signs out and gives
     * 2004.
     */
    private void showAccountWindow() {
        // Opened by the ball's click on the main activity; either button also closes the dialog,
        // as AlertDialog buttons do.
        new AlertDialog.Builder(mainActivity)
                .setTitle("Account")
                .setPositiveButton("Bind phone", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openFlowWindow(RSFunctionViewType.RSFunctionTypeBindPhone);
                    }
                })
                .setNegativeButton("Switch account", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike userSwitchAccount, no new sign-in starts here; the game only
                        // receives 2004.
                        signOut();
                        RastarResult.onResult(callback, 2004, "Switch account", null);
                    }
                })
                .show();
    }

    /**
     * The bind-phone window: the number goes to the server with the account; 2007 when bound.
     */
    public void openFlowWindow(RSFunctionViewType type) {
        // Needs a signed-in account, since the bind request sends its token and uid; otherwise
        // only an error is logged and the game gets no result.
        if (mainActivity == null || accountInfo == null) {
            LogUtils.e("Open " + type + " error: not signed in");
            return;
        }
        final EditText phone = new EditText(mainActivity);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setHint("Phone number");
        // The buttons get null listeners, and the bind click listener is attached after show, when
        // getButton returns the button. A plain button listener would close the dialog, but this
        // one keeps it open on empty input or a failed bind.
        final AlertDialog dialog = new AlertDialog.Builder(mainActivity)
                .setTitle("Bind phone")
                .setView(phone)
                .setPositiveButton("Bind", null)
                .setNegativeButton("Cancel", null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim makes a number of only spaces count as empty.
                final String number = phone.getText().toString().trim();
                // accountInfo is checked again because a sign-out may clear it while the dialog is
                // open.
                if (number.isEmpty() || accountInfo == null) {
                    Toast.makeText(mainActivity, "Please enter a phone number", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", accountInfo.getAccess_token());
                params.put("uid", accountInfo.getUserDetail().getUid());
                params.put("phone", number);
                InternalAPI.postRequest(ApiUrl.API_BIND_PHONE, params, new ApiCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Toast.makeText(mainActivity, "Bind phone failed: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int code, ResponseData responseData) {
                        // Only a server code of 200 closes the dialog and sends 2007 with the
                        // entered number as data; otherwise the server message is shown and the
                        // user can try again.
                        if (200 == responseData.getCode()) {
                            dialog.dismiss();
                            RastarResult.onResult(callback, 2007, "Bind phone success", number);
                        } else {
                            Toast.makeText(mainActivity, responseData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The exit dialog: confirm gives 1003, cancel keeps playing.
     */
    public void showExitDialog() {
        // Before init or after onDestroy, nothing is shown and the game gets no result.
        if (mainActivity == null) {
            LogUtils.e("Show exit dialog error: SDK Not init");
            return;
        }
        new AlertDialog.Builder(mainActivity)
                .setTitle("Exit")
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the 1003 result is sent; nothing here finishes the activity.
                        RastarResult.onResult(callback, 1003, "Exit game", null);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void openServiceCenter(Activity activity) {
        // Read from the config on each call, so the page follows the last load; with no
        // Service_Url nothing opens.
        String url = RSProperties.getInstance().getString("Service_Url", "");
        if (TextUtils.isEmpty(url)) {
            LogUtils.e("Open service center error: no Service_Url in " + SDKConstants.CONFIG_FILE_NAME);
            return;
        }
        // Opens the URL in whatever app handles ACTION_VIEW for it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void showGoogleReviewFlow(RastarCallback callback) {
        googleCore.showGoogleReviewFlow(callback);
    }

    /**
     * Android's share sheet with the photo and text; 3001 when done, 3003 when cancelled.
     */
    public void share(Activity activity, RSSharePhotoContent content, String channel, final RastarCallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, content.getPhotoUri())
                .putExtra(Intent.EXTRA_TEXT, content.getTag())
                .putExtra(Intent.EXTRA_SUBJECT, content.getText())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Registered before the chooser starts, replacing any earlier share callback under the
        // same request code.
        RSCallbackManager.getInstance().registerCallbackImpl(SHARE_REQUEST_CODE, new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Any result other than RESULT_OK, a back press included, counts as cancel (3003).
                if (Activity.RESULT_OK == resultCode) {
                    RastarResult.onResult(callback, 3001, "Share success", null);
                } else {
                    RastarResult.onResult(callback, 3003, "Share canceled", null);
                }
                // Returning true marks the result as handled.
                return true;
            }
        });
        // The channel string becomes the chooser's title.
        activity.startActivityForResult(Intent.createChooser(send, channel), SHARE_REQUEST_CODE);
    }

    public void userPay(PayInfo payInfo) {
        // After onDestroy this sends 5002; before init the callback is still null, so the call is
        // dropped without a result.
        if (mainActivity == null) {
            RastarResult.onResult(callback, 5002, "SDK Not init", null);
            return;
        }
        // Pay results go to the init callback, through RSGGPay to GooglePay.
        pay.pay(mainActivity, payInfo, callback);
    }

    public void roleEnterGame(RoleInfo roleInfo) {
        reportRole("enter_game", roleInfo);
    }

    public void roleCreate(RoleInfo roleInfo) {
        reportRole("create_role", roleInfo);
    }

    public void roleUpgrade(RoleInfo roleInfo) {
        reportRole("role_upgrade", roleInfo);
    }

    /**
     * Keeps the role as the current one and reports it, with the account, to the server.
     */
    private void reportRole(String type, RoleInfo roleInfo) {
        // Stored before the request, so getRoleInfo returns the role even if the report fails.
        this.roleInfo = roleInfo;
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        // Each top-level field of the role, as Gson serializes it, becomes a string parameter;
        // Gson leaves out fields that are null.
        for (Map.Entry<String, com.google.gson.JsonElement> field : gson.toJsonTree(roleInfo).getAsJsonObject().entrySet()) {
            params.put(field.getKey(), field.getValue().getAsString());
        }
        // Put after the role fields, so a role field named type or access_token would be
        // overwritten.
        params.put("type", type);
        // Without a signed-in account, the report is still sent, just without a token.
        if (accountInfo != null) {
            params.put("access_token", accountInfo.getAccess_token());
        }
        // No result reaches the game from a role report; the answer goes to InternalAPI's
        // LogCallback.
        InternalAPI.postRequest(ApiUrl.API_ROLE_REPORT, params, new InternalAPI.LogCallback(ApiUrl.API_ROLE_REPORT));
    }

    /**
     * Tracked through AppsFlyer when it is enabled.
     */
    public void eventTracking(String eventName, Map<String, Object> values) {
        if (AppsFlyerManager.getInstance().isEnabled()) {
            // Uses the app context stored by init, so tracking still works after onDestroy.
            AppsFlyerLib.getInstance().logEvent(appContext, eventName, values);
        } else {
            LogUtils.d("Event not tracked, AppsFlyer is disabled: " + eventName);
        }
    }

    public void setRewardedVideoAdListener(RSRewardedVideoAdListener listener) {
        this.adListener = listener;
    }

    /**
     * The rewarded-video calls go straight to the ad network, whether or not init ran.
     */
    public boolean isRewardedVideoAvailable() {
        return RewardedVideoAds.isAvailable();
    }

    public boolean isRewardedVideoPlacementCapped(String placementName) {
        return RewardedVideoAds.isPlacementCapped(placementName);
    }

    public void showRewardedVideo(Activity activity, String placementName) {
        // The outcome comes back through the listener set in init, which hands it to adListener.
        RewardedVideoAds.show(activity, placementName);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with a request code that has no registered callback are ignored, and the handled
        // flag is dropped.
        RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delivers what was paid and is still undelivered.
     */
    public void onResume() {
        // Skipped before init and after onDestroy, when no main activity is held.
        if (mainActivity != null) {
            pay.notifySupplementDelivery();
        }
    }

    public void onDestroy() {
        // Disposes the Google core, releases Facebook, then drops the ball and the activity; the
        // callback, account and role are kept.
        googleCore.dispose();
        FacebookUserImpl.getInstance().release();
        hideFloatBall();
        mainActivity = null;
    }

    public void runOnUIThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before the caller's next line; from
        // another thread it runs later, when the main looper reaches it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getAppID() {
        return appID;
    }

    public String getCCHID() {
        return cchID;
    }

    public String getMDID() {
        return mdID;
    }

    public String getLanguageCode() {
        // The default locale's language code, for example en for an English locale.
        return Locale.getDefault().getLanguage();
    }

    public String getSDKDeviceId() {
        // An empty string before init, when there is no app context yet.
        return appContext == null ? "" : SDKDeviceUtils.getSDKDeviceId(appContext);
    }
}
