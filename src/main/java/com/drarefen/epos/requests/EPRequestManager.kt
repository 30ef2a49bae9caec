/*
 * Each call to send takes a fresh id, runs execute on a cached pool of daemon threads and posts
 * complete to the main looper. complete and listen meet under the lock on callbacks, and whichever
 * of the two comes second delivers the result, so a caller may register before or after the
 * answer. Before that, failure listeners see every failed result. The cookie jar's list is shared
 * by all worker threads and guarded by its own lock.
 */
package com.drarefen.epos.requests

import android.os.Handler
import android.os.Looper
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.agent.InstanceType
import com.drarefen.epos.models.EPError
import com.drarefen.epos.provider.auth.AuthenticatorRequestOnline
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs the SDK's requests against [webServiceUrl] on worker threads, keeps the session cookie, and hands each
 * result to the callbacks registered for its request id (`request{}` in com.drarefen.epos.extension), on the main
 * thread. A result that arrives before its callbacks waits for them.
 */
class EPRequestManager {
    /** Base URL of every request: the selected server. */
    @Volatile
    var webServiceUrl: String? = null

    /** The outcome of one request: [value] on success, else [error] and [epError]. */
    class Result(val status: Int, val value: Any?, val error: EPRequest.Error?, val epError: EPError?)

    private class Callbacks(val onSuccess: (Any?) -> Unit, val onError: (EPRequest.Error?, EPError) -> Unit)

    /**
     * Ids start at 1, so they differ from the -1 that EPRequestBuilder.send returns when there is
     * no manager.
     */
    private val nextId = AtomicInteger(1)
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "epos-request").apply { isDaemon = true } }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Both maps are guarded by the lock on callbacks, and an id sits in at most one of them: here
     * while its answer is pending, in results while no one listens yet.
     */
    private val callbacks = HashMap<Int, Callbacks>()
    private val results = HashMap<Int, Result>()
    private val failureListeners = mutableListOf<(EPRequest, Result) -> Unit>()
    private val cookies = mutableListOf<Cookie>()

    private val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .cookieJar(object : CookieJar {
                override fun saveFromResponse(url: HttpUrl, list: List<Cookie>) {
                    synchronized(cookies) {
                        // A new cookie replaces every stored cookie of the same name, whatever its
                        // domain or path, so each name is kept once.
                        list.forEach { c -> cookies.removeAll { it.name() == c.name() } }
                        cookies.addAll(list)
                    }
                }

                override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(cookies) {
                    // Only cookies whose domain, path and secure flag fit the URL are sent.
                    cookies.filter { it.matches(url) }
                }
            })
        // Read once, on the first use of client, so later changes to the config do not reach it.
        val settings = EPOSAgent.config?.requestSettings
        val instanceType = settings?.instanceType
        if (instanceType is InstanceType.Verifier) {
            builder.hostnameVerifier(instanceType.hostnameVerifier)
            @Suppress("DEPRECATION")
            builder.sslSocketFactory(instanceType.sslSocketFactory)
        }
        // For example, an http.agent of "Dalvik/2.1.0" with an appending of " App" gives
        // "Dalvik/2.1.0 App".
        val userAgent = System.getProperty("http.agent").orEmpty() + (settings?.trustedCertificate?.userAgentAppending ?: "")
        // This header replaces any User-Agent that the request itself set.
        builder.addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build()) }
        builder.build()
    }

    /** Sends the request on a worker thread and returns its id. */
    fun send(builder: EPRequestBuilder): Int {
        // The id exists before the work is queued, so the caller can pass it to listen at once.
        val request = builder.build(nextId.getAndIncrement())
        executor.execute {
            val result = execute(request)
            // Because complete runs on the main thread, failure listeners and callbacks run there
            // too.
            mainHandler.post { complete(request, result) }
        }
        return request.id
    }

    /** Runs [request] now, on the calling thread. */
    fun execute(request: EPRequest): Result {
        // With no server selected, nothing is sent and the request fails as a network error;
        // status 0 means there was no HTTP answer.
        val base = webServiceUrl ?: return failure(0, EPRequest.Error.network, EPError("NO_SERVER", "No server selected"))
        val url = base.trimEnd('/') + "/" + request.segments.joinToString("/") { encodeSegment(it) }
        val contentType = request.headers["Content-Type"] ?: "application/json; charset=UTF-8"
        val body = request.postData?.let { RequestBody.create(MediaType.parse(contentType), it) }
        val httpRequest = Request.Builder().url(url).apply {
            request.headers.forEach { (name, value) -> header(name, value) }
            when (request.method) {
                EPRequest.Method.get -> get()
                // OkHttp requires a body for POST and PUT, so an empty one is sent when there is
                // no post data.
                EPRequest.Method.post -> post(body ?: RequestBody.create(MediaType.parse(contentType), ""))
                EPRequest.Method.put -> put(body ?: RequestBody.create(MediaType.parse(contentType), ""))
                EPRequest.Method.delete -> if (body != null) delete(body) else delete()
            }
        }.build()
        // Restricted requests log a placeholder instead of their body.
        val logged = if (request.logRestricted) "<restricted>" else request.postData
        EPOSAgent.logger.d(TAG, "${request.method} $url ${logged ?: ""}")
        return try {
            // use closes the response, and an IOException from connecting or reading becomes a
            // network error below.
            client.newCall(httpRequest).execute().use { response ->
                val text = response.body()?.string().orEmpty()
                val status = response.code()
                if (response.isSuccessful) {
                    try {
                        // When there is no parser, or the parser returns null, the raw text
                        // becomes the value.
                        Result(status, request.parser?.invoke(text) ?: text, null, null)
                    } catch (e: Exception) {
                        EPOSAgent.logger.e(TAG, "cannot read the answer of $url: $e")
                        // Any parser exception, such as a JSONException, becomes a parsing error
                        // that keeps the HTTP status.
                        failure(status, EPRequest.Error.parsing, EPError("PARSING_ERROR", e.toString()))
                    }
                } else {
                    // A body that is not JSON falls back to the defaults: a 503 with an HTML body
                    // gives "HTTP_503", with the HTML as the message.
                    val json = try { JSONObject(text) } catch (e: Exception) { JSONObject() }
                    val epError = EPError(json.optString("errorCode", "HTTP_$status"), json.optString("error", text))
                    // a partner account's wrong login is answered 401 too (AUTHENTICATION_FAILED): the session stays
                    val noSession = status == 401 && epError.errorCode == "RESOURCE_ACCESS_DENIED"
                    // Every other error status counts as a server error.
                    failure(status, if (noSession) EPRequest.Error.notAuthenticated else EPRequest.Error.server, epError)
                }
            }
        } catch (e: IOException) {
            failure(0, EPRequest.Error.network, EPError("NETWORK_ERROR", e.toString()))
        }
    }

    private fun failure(status: Int, error: EPRequest.Error, epError: EPError) = Result(status, null, error, epError)

    private fun complete(request: EPRequest, result: Result) {
        // Failure listeners run first, even when no one listens to this id.
        if (result.error != null) failureListeners.toList().forEach { it(request, result) }
        val registered = synchronized(callbacks) {
            // Registered callbacks are taken out; otherwise the result is parked for listen.
            callbacks.remove(request.id) ?: run { results[request.id] = result; null }
        }
        // Delivery happens outside the lock, so a slow callback does not hold up worker threads or
        // listen.
        registered?.let { deliver(it, result) }
    }

    private fun deliver(callbacks: Callbacks, result: Result) {
        // Every failure built here carries an epError, and the UNKNOWN fallback keeps onError's
        // argument non-null.
        if (result.error == null) callbacks.onSuccess(result.value)
        else callbacks.onError(result.error, result.epError ?: EPError("UNKNOWN", ""))
    }

    /** Registers the callbacks of request [id]; a result already in is delivered at once (on the main thread). */
    fun listen(id: Int, onSuccess: (Any?) -> Unit, onError: (EPRequest.Error?, EPError) -> Unit) {
        val callbacks = Callbacks(onSuccess, onError)
        val done = synchronized(this.callbacks) {
            // This mirrors complete, so each result is delivered once; a second listen on a
            // pending id replaces the first callbacks.
            results.remove(id) ?: run { this.callbacks[id] = callbacks; null }
        }
        // The delivery is posted rather than called, so it always runs on the main thread and
        // after listen returns.
        done?.let { mainHandler.post { deliver(callbacks, it) } }
    }

    /** Called on the main thread with every failed request (the session manager watches for 401). */
    fun addFailureListener(listener: (EPRequest, Result) -> Unit) {
        failureListeners.add(listener)
    }

    /**
     * Only the local cookies are dropped; startLogoutRequest is what ends the server session.
     */
    fun clearSession() = synchronized(cookies) { cookies.clear() }

    /**
     * This is true while any cookie is stored, whatever its name or expiry.
     */
    fun hasSession() = synchronized(cookies) { cookies.isNotEmpty() }

    /** Ends the server session, then forgets its cookie. */
    fun startLogoutRequest(): Int {
        val id = AuthenticatorRequestOnline.logout()
        // The cookies are cleared on success and on failure alike, so the local session ends even
        // when the server is unreachable.
        listen(id, { clearSession() }, { _, _ -> clearSession() })
        return id
    }

    /** Stops every execution in progress. */
    fun startCancelExecution(): Int =
        EPRequestBuilder.create().setMethod(EPRequest.Method.delete).setUrl("exec", "current", "setup").send()

    /** Runs the action group [oid] now; the result is the execution id. */
    fun startActionGroupRequestWithOID(oid: String): Int =
        EPRequestBuilder.create().setMethod(EPRequest.Method.post).setUrl("exec", oid)
            .setParser { JSONObject(it).getString("execId") }.send()

    companion object {
        private const val TAG = "EPRequestManager"

        // URLEncoder turns spaces into "+", which the replace changes to "%20" for a path; "a b/c"
        // gives "a%20b%2Fc", while a literal "+" is already "%2B".
        @JvmStatic
        fun encodeSegment(segment: String): String = java.net.URLEncoder.encode(segment, "UTF-8").replace("+", "%20")
    }
}
