package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the sign-in service. logInWithReadPermissions starts the sign-in screen (action
 * SIGN_IN) for a result with the Login request code. That result, with extras access_token and
 * user_id (and first_name, middle_name, last_name, name, link_uri for the profile), gives
 * onSuccess, then the profile; RESULT_CANCELED gives onCancel; an "error" extra gives onError.
 */
public class LoginManager {
    public static final String SIGN_IN = "com.facebook.login.SIGN_IN";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The cast throws ClassCastException for any other CallbackManager, where the library rejects
     * it with a FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (data != null && data.hasExtra("error")) {
                            callback.onError(new FacebookException(data.getStringExtra("error")));
                        } else if (resultCode != Activity.RESULT_OK || data == null) {
                            callback.onCancel();
                        } else if (data.getStringExtra("access_token") == null || data.getStringExtra("user_id") == null) {
                            callback.onError(new FacebookException("Sign-in result without access_token or user_id"));
                        } else {
                            AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
                            callback.onSuccess(new LoginResult(token));
                            String link = data.getStringExtra("link_uri");
                            Profile.setCurrentProfile(new Profile(data.getStringExtra("first_name"), data.getStringExtra("middle_name"),
                                    data.getStringExtra("last_name"), data.getStringExtra("name"),
                                    link != null ? Uri.parse(link) : null));
                        }
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(SIGN_IN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /**
     * Only clears the profile; the library's logOut also clears the current access token.
     */
    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
