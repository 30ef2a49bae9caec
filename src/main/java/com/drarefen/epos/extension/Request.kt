package com.drarefen.epos.extension

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.EPError
import com.drarefen.epos.requests.EPRequest

/**
 * Registers the callbacks of the request whose id this is: [onSuccess] gets the request's parsed answer (the type
 * its provider sets), [onError] the failure. Both run on the main thread. Returns the id.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Int.request(onSuccess: (T) -> Unit, onError: (EPRequest.Error?, EPError) -> Unit): Int {
    val manager = EPOSAgent.ePOSRequestManagerFactory.requestManager
    // For an invalid id or no manager, onError runs at once on the calling thread and nothing is
    // registered.
    if (this == -1 || manager == null) {
        onError(null, EPError("INVALID_REQUEST", "The request was not sent"))
    } else {
        // The cast is unchecked, so a wrong T fails only where onSuccess uses the value.
        manager.listen(this, { onSuccess(it as T) }, onError)
    }
    // The id comes back unchanged, -1 included.
    return this
}

/** The same as [Int.request], for callers that hold the id in a variable (named apart from it on the JVM). */
@JvmName("requestWithId")
fun <T> request(requestId: Int, onSuccess: (T) -> Unit, onError: (EPRequest.Error?, EPError) -> Unit): Int =
    requestId.request(onSuccess, onError)
