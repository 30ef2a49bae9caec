package com.drarefen.epos.requests

import com.drarefen.epos.agent.EPOSAgent
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fluent builder of an [EPRequest]; [send] hands it to the current request manager and returns its id
 * (-1 when there is no request manager).
 */
class EPRequestBuilder private constructor() {
    private var method = EPRequest.Method.get
    private var segments: List<String> = emptyList()
    /**
     * Headers are applied in the order they were added. Adding a name again replaces its value.
     */
    private val headers = LinkedHashMap<String, String>()
    private var postData: String? = null
    private var logRestricted = false
    private var parser: ((String) -> Any?)? = null

    fun setMethod(method: EPRequest.Method) = apply { this.method = method }

    fun setUrl(vararg segments: String) = apply { this.segments = segments.toList() }

    fun addHeader(name: String, value: String) = apply { headers[name] = value }

    fun headerContentTypeJsonUtf8() = addHeader("Content-Type", "application/json; charset=UTF-8")

    fun setPostData(data: String?) = apply { postData = data }

    fun setPostData(data: JSONObject?) = apply { postData = data?.toString() }

    fun setPostData(data: JSONArray?) = apply { postData = data?.toString() }

    fun setLogRestricted(restricted: Boolean) = apply { logRestricted = restricted }

    /** How a successful answer's body becomes the value handed to the `request{}` success callback. */
    fun setParser(parser: (String) -> Any?) = apply { this.parser = parser }

    /**
     * The headers are copied, so later calls on this builder leave a built request unchanged.
     */
    fun build(id: Int) = EPRequest(id, method, segments, headers.toMap(), postData, logRestricted, parser)

    /**
     * -1 never clashes with a real id, because the manager's ids start at 1.
     */
    fun send(): Int = EPOSAgent.ePOSRequestManagerFactory.requestManager?.send(this) ?: -1

    companion object {
        @JvmStatic
        fun create() = EPRequestBuilder()
    }
}
