/*
 * Implemented inline at each request site; callers check the body's code inside onSuccess, since
 * onSuccess alone doesn't mean the server accepted the request.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

/**
 * Told of one server request, on the UI thread: onStart, then onSuccess with the HTTP code and
 * the answer, or onFailure when there is no answer.
 */
public abstract class ApiCallback {
    public abstract void onStart();

    public abstract void onFailure(Throwable throwable);

    public abstract void onSuccess(int code, ResponseData responseData);
}
