/*
 * Turns a stream of Retrofit responses into a stream of their bodies, and raises ApiException
 * subtypes on failure. doOnSuccess checks each response first. For a non-2xx reply it reads the
 * error body once and parses it as ApiExceptionServer to get its message key. It then parses the
 * same text again with the adapter that key selects, and throws the result. Successful replies
 * then go through mapResponseBody, which returns the body or raises an empty-body error; every
 * error is logged before it reaches the subscriber.
 */
package com.galtalor.android.mss.sdk

import android.util.Log
import com.galtalor.android.mss.sdk.model.ApiBusinessException
import com.galtalor.android.mss.sdk.model.ApiException
import com.galtalor.android.mss.sdk.model.ApiExceptionFieldError
import com.galtalor.android.mss.sdk.model.ApiExceptionInvalidArguments
import com.galtalor.android.mss.sdk.model.ApiExceptionServer
import com.galtalor.android.mss.sdk.model.ApiExceptionServerJson
import com.squareup.moshi.Moshi
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * A generic transformer that extracts the response body from a Response<T> object and converts
 * failed responses into [ApiException].
 */
class ApiRetrofitResponse<T> : SingleTransformer<Response<T>, T> {
    /**
     * The adapters are built once from a plain Moshi instance and shared by every transformer
     * instance, whatever T is.
     */
    companion object {
        private const val TAG = "RetrofitResponse"
        private val MOSHI_WITH_APIEXCEPTION = Moshi.Builder().build()
        private val jsonAdapter = MOSHI_WITH_APIEXCEPTION.adapter(ApiExceptionServer::class.java)
        private val jsonFieldAdapter = MOSHI_WITH_APIEXCEPTION.adapter(ApiExceptionFieldError::class.java)
        private val jsonAdapterJSON = MOSHI_WITH_APIEXCEPTION.adapter(ApiExceptionServerJson::class.java)
        private val jsonInvalidArgsAdapter = MOSHI_WITH_APIEXCEPTION.adapter(ApiExceptionInvalidArguments::class.java)
    }

    override fun apply(upstream: Single<Response<T>>): SingleSource<T> = upstream.doOnSuccess { t ->
            if (!t.isSuccessful) {
                var error: ApiException? = null
                val result = t.errorBody()
                if (result != null) {
                    try {
                        // An error body can be read only once, so the text is kept in json and
                        // reused for both parse passes.
                        val json = result.string()
                        error = jsonAdapter.fromJson(json)
                        // The generic server error tells which detailed error format to parse
                        error = when (error?.message) {
                            "error.invalid_argument.with_details" -> jsonFieldAdapter.fromJson(json)
                            "error.invalid_arguments" -> jsonInvalidArgsAdapter.fromJson(json)
                            else -> jsonAdapterJSON.fromJson(json)
                        }
                        // Stores the raw response description followed by the error JSON text, so
                        // both travel with the exception.
                        error?.messageToShare = "${t.raw()}$json"
                    } catch (e: Exception) {
                        GaltalorLog.e(TAG, "Unable to parse JSON error body.", e)
                    }
                }
                // Error is still null here when there was no error body, when parsing returned
                // null or when any exception was caught; in those cases a generic unknown error is
                // thrown.
                throw error ?: run {
                    GaltalorLog.e(TAG, "unable to parse ApiExceptionServer JSON.")
                    ApiExceptionServer.newUnknownError()
                }
            }
            GaltalorLog.d(TAG, "Response success ${t.code()} ${t.body()}")

            Unit
        }.map(mapResponseBody)
            .doOnError { throwable ->
                GaltalorLog.i(TAG, "HTTP request failed.")
                GaltalorLog.i(TAG, Log.getStackTraceString(throwable))
            }

    private val mapResponseBody = Function<Response<T>, T> {
        when {
            // Only successful responses get this far, because failures were thrown above. A 204 is
            // treated as empty only when its reason phrase is exactly No Content; any other null
            // body also raises the empty-body error.
            it.isSuccessful || it.body() != null -> if (it.code() == 204 && it.message() == "No Content") {
                // An empty 204 reply is reported as an empty body error
                throw ApiBusinessException.newEmptyBodyError()
            } else {
                // A null converted body is reported as an empty body error
                it.body() ?: throw ApiBusinessException.newEmptyBodyError()
            }
            else -> throw ApiExceptionServer.newUnknownError()
        }
    }
}
