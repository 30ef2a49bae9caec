package com.galtalor.android.mss.sdk.model

/**
 * Error body sent by the server: "message" holds the error key, e.g. "error.unknown".
 */
open class ApiExceptionServerJson : ApiException() {

    /**
     * Settable, unlike Throwable's message, so the body's "message" can fill it.
     */
    override var message: String? = null
}
