/*
 * Google sign-in module whose dispose only writes one debug log line and touches no state.
 */
package com.solrotra.sdk.oversea.google.user;

import com.solrotra.sdk.library.utils.LogUtils;

/**
 * The Google sign-in module's door. This game signs in with Facebook only, so no Google account
 * is ever held and dispose has nothing to release.
 */
public class RSGGUser {
    public void dispose() {
        LogUtils.d("RSGGUser dispose: no Google account held");
    }
}
