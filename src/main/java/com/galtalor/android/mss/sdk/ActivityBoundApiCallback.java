package com.galtalor.android.mss.sdk;

import android.app.Activity;

import com.galtalor.android.mss.sdk.model.Nullable;

import io.reactivex.SingleObserver;

/**
 * Subscription will execute only if the current activity link to the subscription is resumed
 * This class is useful when using Galtalor API and updating view (any change that need the activity to be resumed)
 */
public abstract class ActivityBoundApiCallback<T> extends ApiCallback<T> implements SingleObserver<T> {

    @Override
    public String getTag() {
        return getTag(getActivity());
    }

    /**
     * Every instance of one activity class shares a tag. A null activity gives DEFAULT_REQ_TAG,
     * whose Disposable is never registered and so cannot be cancelled by tag.
     */
    public static String getTag(Activity activity) {
        return activity != null ? activity.getClass().getName() : DEFAULT_REQ_TAG;
    }

    /**
     * You need to override this methode and return the activity which is bind to this subscription
     * @return activity that will be used to bind the lifecycle of the subscription
     */
    @Nullable
    public abstract Activity getActivity();
}
