/*
 * An ApiCallback that is also a SingleObserver and reports the tag APP_API_TAG.
 */
package com.galtalor.android.mss.sdk;

import io.reactivex.SingleObserver;

public class ApplicationBoundApiCallback<T> extends ApiCallback<T> implements SingleObserver<T> {

	private static final String TAG = "APP_API_TAG";

	@Override
	public String getTag() {
		return TAG;
	}

}
