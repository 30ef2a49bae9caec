/*
 * Callback base whose tag is its service identifier, so subclasses supply only
 * getServiceIdentifier.
 */
package com.galtalor.android.mss.sdk;

import io.reactivex.SingleObserver;

public abstract class ServiceBoundApiCallback<T> extends ApiCallback<T> implements SingleObserver<T> {

    public abstract String getServiceIdentifier();

    @Override
    public String getTag() {
        return getServiceIdentifier();
    }
}
