/*
 * Server error type that adds an untyped data list, empty by default, to ApiExceptionServer.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

class ApiExceptionUnavailableForLegalReasons : ApiExceptionServer() {

    @Expose
    val data: List<Any> = ArrayList()

}
