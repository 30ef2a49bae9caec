/*
 * Base type for the SDK's API errors, with a factory that maps any throwable onto it and a share
 * message that starts empty.
 */
package com.galtalor.android.mss.sdk.model;

import java.io.IOException;

public abstract class ApiException extends Exception {
    private static final String TAG = "ApiException";

    /**
     * Returns an ApiException unchanged, turns an IOException into a network error, and maps
     * everything else, null included, to the unknown server error.
     */
    public static ApiException fromThrowable(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        }
        if (throwable instanceof IOException) {
            return new ApiExceptionNetwork();
        }
        return ApiExceptionServer.newUnknownError();
    }

    private String messageToShare = "";

    public String getMessageToShare() {
        return messageToShare;
    }

    public void setMessageToShare(String messageToShare) {
        this.messageToShare = messageToShare;
    }
}
