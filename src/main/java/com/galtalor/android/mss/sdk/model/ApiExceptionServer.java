/*
 * Generic server error. newUnknownError builds one whose message is set to the fixed unknown-error
 * string.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiExceptionServer extends ApiExceptionServerJson {
    private static final String UNKNOWN_ERROR = "error.unknown";

    public static ApiExceptionServer newUnknownError() {
        ApiExceptionServer e = new ApiExceptionServer();
        e.setMessage(UNKNOWN_ERROR);
        return e;
    }
}
