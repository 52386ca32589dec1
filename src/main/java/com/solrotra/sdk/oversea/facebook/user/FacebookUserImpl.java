/*
 * Wraps Facebook login for this SDK as a lazily created singleton. The constructor registers a
 * handler with RSCallbackManager under Facebook's login request code. That handler passes activity
 * results to the inherited callbackManager, which is how the Facebook SDK gets its login result.
 * Each login registers a FacebookCallback, logs out any old session, and then starts a
 * read-permission login on the UI thread. On success, the token, user id and any profile names are
 * turned into JSON with Gson and passed to the caller with code 2001. Cancel gives 2003 and errors
 * give 2002.
 */
package com.solrotra.sdk.oversea.facebook.user;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.facebook.core.FacebookCore;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookUserImpl extends FacebookCore {
    /**
     * Prefix for the debug log lines in the success path.
     */
    private final static String TAG = "RSFBUserImpl : ";

    /**
     * Request code of Facebook's Login offset, under which this class's result handler is
     * registered.
     */
    private static final int loginRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    private static FacebookUserImpl instance = null;

    /**
     * Creating the singleton is what registers the activity-result route, so getInstance must run
     * before a login result arrives.
     */
    private FacebookUserImpl() {
        RSCallbackManagerImpl.Callback fbCallbackImpl = new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // The manager's callback gets no request code, so the fixed login code is passed
                // back to the Facebook callbackManager.
                return callbackManager.onActivityResult(loginRequestCode, resultCode, data);
            }
        };

        RSCallbackManager.getInstance().registerCallbackImpl(loginRequestCode, fbCallbackImpl);
    }

    public static FacebookUserImpl getInstance() {
        // Locking on the class means racing first calls still build only one instance, so the
        // handler is registered only once.
        synchronized (FacebookUserImpl.class) {
            if (instance == null) {
                instance = new FacebookUserImpl();
            }
            return instance;
        }
    }

    public void login(final Activity activity, final RastarCallback callback) {


        // Registered again on every login call, so the callback given to the latest login is the
        // one that gets the result.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A null result or token goes to the 2002 branch below; when callback is null,
                // success does nothing more.
                if (loginResult != null && loginResult.getAccessToken() != null) {
                    if (callback != null) {

                        AccessToken accessToken = loginResult.getAccessToken();
                        // The Graph "me" request runs asynchronously and only logs its reply; none
                        // of it goes into params.
                        GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                LogUtils.e(String.valueOf(object));
                                LogUtils.e(response.toString());
                            }
                        }).executeAsync();
                        // Final so the anonymous ProfileTracker below can still add to it after
                        // this method returns.
                        final Map<String, Object> params = new HashMap<>();
                        params.put("access_token", accessToken.getToken());
                        params.put("id", accessToken.getUserId());//id
                        // The current profile may not be loaded yet right after login, which is
                        // why a tracker is the fallback.
                        Profile profile = Profile.getCurrentProfile();
                        if (null != profile) {
                            LogUtils.d(TAG + "updateCallback. profile != null");
                            LogUtils.d(TAG + "updateCallback. accessToken != null");
                            params.put("first_name", profile.getFirstName());
                            params.put("last_name", profile.getLastName());
                            params.put("middle_name", profile.getMiddleName());
                            params.put("name", profile.getName());
                            // Gson leaves out null values by default, so missing names or a null
                            // link just drop those keys from the JSON.
                            params.put("link_uri", null == profile.getLinkUri() ? null : profile.getLinkUri().toString());
                            String data = new Gson().toJson(params);
                            callback.onResult(new RastarResult(2001, data, "Login facebook error: result data is null"));
                        } else {
                            // Waits for the first profile change and sends the result from there,
                            // instead of sending it at once.
                            new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    if (null != currentProfile) {
                                        LogUtils.d(TAG + "updateCallback. profile != null");
                                        LogUtils.d(TAG + "updateCallback. accessToken != null");
                                        params.put("first_name", currentProfile.getFirstName());
                                        params.put("last_name", currentProfile.getLastName());
                                        params.put("middle_name", currentProfile.getMiddleName());
                                        params.put("name", currentProfile.getName());
                                        params.put("link_uri", null == currentProfile.getLinkUri() ? null : currentProfile.getLinkUri().toString());
                                    }
                                    // Sent even if the new profile is null, and then the JSON has
                                    // only access_token and id.
                                    String data = new Gson().toJson(params);
                                    callback.onResult(new RastarResult(2001, data, "Login facebook error: result data is null"));
                                    // Stopping after the first change keeps later profile updates
                                    // from calling the callback again.
                                    if (isTracking()) {
                                        stopTracking();
                                    }
                                }
                            };
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(new RastarResult(2002, null, "Login facebook error: result data is null"));
                    }
                    // The debug dialog and the remote error log run whether or not a callback was
                    // given.
                    InternalAPI.showDebugDialog(activity, "error_login", "Login facebook error: result data is null");
                    InternalAPI.trackingErrorLog2RS("error_share", "Login facebook error: result data is null");
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onResult(new RastarResult(2003, null, "Login facebook user canceled."));
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (callback != null) {
                    // The same formatted text is the error message, the dialog text and, below,
                    // the tracked log entry.
                    String errorMessage = String.format("Login facebook error: %s", e.toString());
                    callback.onResult(new RastarResult(2002, null, errorMessage));
                    // Unlike the null-result branch, the dialog appears here only when a callback
                    // exists; the tracking log call below always runs.
                    InternalAPI.showDebugDialog(activity, "error_login", errorMessage);
                }
                InternalAPI.trackingErrorLog2RS("error_share", String.format("Login facebook error: %s", e.toString()));
            }
        });

        // Clearing any existing session first makes the login prompt start fresh instead of
        // reusing an old token.
        LoginManager.getInstance().logOut();
        InternalAPI.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // readPermissions comes from the base class; the login UI must start on the main
                // thread, hence runOnUIThread.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(readPermissions));
            }
        });
    }

    @Override
    public void release() {
    }

    @Override
    public void logOut() {
        // Clears only the Facebook session; no callback is notified.
        LoginManager.getInstance().logOut();
    }
}
