/*
 * Contract for a platform core: the SDK core calls init once during its own init, passing a null
 * callbackKey, and calls dispose from onDestroy. The Google-service queries answer through the
 * given context or callback.
 */
package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;
import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

/**
 * A platform core that the SDK core starts at init and disposes with the main activity.
 */
public abstract class RSAbsCore {
    public abstract void init(Activity activity, String callbackKey, RastarCallback callback);

    public abstract void dispose();

    public abstract boolean isGooglePlayServiceAvailable(Context context);

    public abstract void getGoogleAdvertisingID(Context context, RastarCallback callback);

    public abstract void showGoogleReviewFlow(RastarCallback callback);
}
