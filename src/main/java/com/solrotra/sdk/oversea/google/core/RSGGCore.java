/*
 * Google Play side of the SDK core. Init and dispose pass the work to RSGGPay and RSGGUser, and
 * this class also checks Play services and runs the in-app review flow. The review flow needs the
 * SDK's main activity. It first asks the Play review manager for a ReviewInfo and then launches
 * the flow with it, and both steps finish asynchronously. Every outcome, including an SDK that is
 * not initialised, is reported through the callback with code 9003, so callers can only tell
 * outcomes apart by the message.
 */
package com.solrotra.sdk.oversea.google.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.google.pay.RSGGPay;
import com.solrotra.sdk.oversea.google.user.RSGGUser;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;

public class RSGGCore extends RSAbsCore {
    @Override
    public void init(Activity activity, String callbackKey, RastarCallback callback) {
        // Each call builds a new RSGGPay and hands it the activity and callback.
        new RSGGPay().init(activity, callback);
    }

    @Override
    public void dispose() {
        new RSGGPay().dispose();
        new RSGGUser().dispose();
    }

    @Override
    public boolean isGooglePlayServiceAvailable(Context context) {
        // A null context gives false without asking Play services, and any status other than
        // SUCCESS also counts as unavailable.
        return context != null &&
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    @Override
    public void getGoogleAdvertisingID(final Context context, final RastarCallback callback) {
    }

    @Override
    public void showGoogleReviewFlow(final RastarCallback callback) {
        // The main activity is needed both to create the review manager and to launch the flow.
        final Activity mainActivity = InternalAPI.getMainActivity();
        if (mainActivity == null) {
            LogUtils.e("Show google play review flow error: sdk not init!");
            // Reports failure with the same 9003 code used for success, with "SDK Not init" as the
            // message.
            RastarResult.onResult(callback, 9003, "SDK Not init", null);
            return;
        }
        final ReviewManager reviewManager = ReviewManagerFactory.create(mainActivity);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        // Runs when the review request completes; only a successful request leads to the launch.
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // Uses the same manager and activity as the request, because the ReviewInfo
                    // comes from that manager.
                    Task<Void> flow = reviewManager.launchReviewFlow(mainActivity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Success here and the launch failure below both return 9003, so only
                            // the message differs.
                            if (task.isSuccessful()) {
                                LogUtils.d("Show google play review flow finished");
                                RastarResult.onResult(callback, 9003, "Show google play review flow finished", null);
                            } else {
                                Exception exception = task.getException();
                                LogUtils.e("Show google play review flow error: " + exception);
                                RastarResult.onResult(callback, 9003, "Show google play review flow error: " + exception, null);
                            }
                        }
                    });
                } else {
                    // A failed request skips the launch and reports the task's exception text.
                    Exception exception = task.getException();
                    LogUtils.e("Show google play review flow error: " + exception);
                    RastarResult.onResult(callback, 9003, "Show google play review flow error: " + exception, null);
                }
            }
        });
    }
}
