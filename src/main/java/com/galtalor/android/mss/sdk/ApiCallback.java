package com.galtalor.android.mss.sdk;

import android.text.TextUtils;

import com.galtalor.android.mss.sdk.model.ApiException;
import com.galtalor.android.mss.sdk.model.Nullable;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Observer to Galtalor API.
 */
public abstract class ApiCallback<T> implements SingleObserver<T> {

    /**
     * Sentinel tag. A callback keeping it is never registered for cancellation.
     */
    protected static final String DEFAULT_REQ_TAG = "defaultTag";

    /**
     * Final, so subclasses hook in only through the onApi methods. getTag is called twice here, so
     * an override must return the same value both times.
     */
    @Override
    public final void onSubscribe(Disposable d) {
        onApiLoading(true);
        // The Disposable is registered only when the tag differs from the default. Only such
        // requests can be cancelled through their tag.
        if (!TextUtils.equals(getTag(), DEFAULT_REQ_TAG)) {
            Galtalor.getApi().addDisposable(getTag(), d);
        }
    }

    @Override
    public final void onError(Throwable e) {
        // Loading is cleared before the error handler runs. onSuccess keeps the same order.
        onApiLoading(false);
        onApiError(ApiException.fromThrowable(e));
    }

    @Override
    public final void onSuccess(T t) {
        onApiLoading(false);
        onApiSuccess(t);
    }

    /**
     * You can override this method if you provide a tag on which you can cancel the request
     */
    public String getTag() {
        return DEFAULT_REQ_TAG;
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
     * This callback is triggered when the request succeed
     *
     * @param data parsed data from API
     */
    public void onApiSuccess(@Nullable T data) {
        // do nothing
    }

    /**
     * This callback is triggered when the request failed
     * @param apiException the exception which happened during the request
     */
    public void onApiError(ApiException apiException) {
        // do nothing
    }
}
