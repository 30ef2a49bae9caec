package com.galtalor.android.mss.sdk;

import android.text.TextUtils;

import com.galtalor.android.mss.sdk.model.ApiException;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * Completable counterpart of ApiCallback. Here the result handler runs before onApiLoading(false),
 * the reverse of ApiCallback.
 */
public abstract class ApiCallbackCompletable implements CompletableObserver {

    private static final String TAG = "ApiCallback";
    /**
     * Same value as ApiCallback.DEFAULT_REQ_TAG. A tag equal to it is never registered for
     * cancellation.
     */
    private static final String DEFAULT_REQ_TAG = "defaultTag";

    @Override
    public final void onSubscribe(Disposable d) {
        onApiLoading(true);
        if (!TextUtils.equals(getTag(), DEFAULT_REQ_TAG)) {
            Galtalor.getApi().addDisposable(getTag(), d);
        }
    }

    @Override
    public final void onComplete() {
        // Success is reported first and loading cleared after. If onApiSuccess throws,
        // onApiLoading(false) is not reached.
        onApiSuccess();
        onApiLoading(false);
    }

    @Override
    public final void onError(Throwable e) {
        // The raw throwable is logged before conversion to ApiException.
        GaltalorLog.e(TAG, "ApiCallback onError", e);
        onApiError(ApiException.fromThrowable(e));
        onApiLoading(false);
    }

    /**
     * Override this method if you provide a tag on which you can cancel the request
     */
    public String getTag() {
        return DEFAULT_REQ_TAG;
    }

    /**
     * This callback is triggered when the request succeed
     */
    public void onApiSuccess() {
        // Default implementation does nothing, override this
    }

    /**
     * This callback is called when the request started (when greater than 0) or ended <br>
     * If you make several API calls in parallel, this callback will be called several times. <br>
     * In this case, the loading boolean is only true when the first request started and is only
     * false when the last request end. So you can plug a loading indicator on it.
     *
     * @param apiLoading true if there is at least one request running, otherwise false
     */
    public void onApiLoading(boolean apiLoading) {
        // do nothing
    }

    /**
     * This callback is triggered when the request failed
     *
     * @param apiException the exception which happened during the request
     */
    public void onApiError(ApiException apiException) {
        // do nothing
    }
}
