package com.drarefen.epos.requests

/**
 * One HTTP call of the SDK, built by [EPRequestBuilder] and run by [EPRequestManager].
 * [parser] turns a successful body into the value the `request{}` success callback receives.
 */
class EPRequest internal constructor(
    val id: Int,
    val method: Method,
    val segments: List<String>,
    val headers: Map<String, String>,
    val postData: String?,
    val logRestricted: Boolean,
    val parser: ((String) -> Any?)?
) {
    /**
     * The names are lowercase HTTP verbs. get never carries a body, while post and put always send
     * one, empty if none was set.
     */
    enum class Method { get, post, put, delete }

    /** Why a request failed. */
    enum class Error {
        /** no connection to the server */
        network,
        /** the server answered an error status */
        server,
        /** the session is missing or expired (401 RESOURCE_ACCESS_DENIED) */
        notAuthenticated,
        /** the answer could not be read */
        parsing
    }
}
