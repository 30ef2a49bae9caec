package com.drarefen.epos.provider.configuration

import com.drarefen.epos.models.EPSite
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The requests shared by the cloud-to-cloud configurations (config/{protocol}/...): Netatmo and Muller.
 * Each returns the request id.
 */
internal object ConfigRequests {

    /**
     * A PUT with a JSON content type but no body.
     */
    fun refreshToken(protocol: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .headerContentTypeJsonUtf8()
        .setUrl("config", protocol, "tokens")
        .send()

    /** The result is the authentication URL (answer `{"url"}`). */
    fun createAuthenticationURL(protocol: String, redirectUrl: String, applicationId: String?): Int {
        // No content type is set unless an applicationId follows.
        val request = EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", protocol, "createAuthenticationURL", redirectUrl)
            .setParser { JSONObject(it).getString("url") }
        // The body and its content type are only added when applicationId is given; otherwise the
        // POST goes out with no body.
        applicationId?.let { request.headerContentTypeJsonUtf8().setPostData(JSONObject().put("applicationId", it)) }
        return request.send()
    }

    /** The result is the `List<EPSite>` found for the account. */
    fun discoverGateways(protocol: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("config", protocol, "discoverGateways")
        .setParser { body ->
            val array = JSONArray(body)
            (0 until array.length()).map { EPSite(array.getJSONObject(it)) }
        }
        .send()

    /**
     * No parser is set, so the result is the answer's text.
     */
    fun discoverGateway(protocol: String, candidateId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("config", protocol, "discoverGateway", candidateId)
        .send()

    /** The result is the `List<String>` of the device URLs found on the site. */
    fun discoverDevices(protocol: String, siteId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("config", protocol, "gateways", siteId, "discoverDevices")
        .setParser { body ->
            val array = JSONArray(body)
            (0 until array.length()).map { array.getString(it) }
        }
        .send()

    /**
     * Like refreshToken, a PUT with a JSON content type and no body.
     */
    fun addOrUpdateWebhook(protocol: String, siteId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .headerContentTypeJsonUtf8()
        .setUrl("config", protocol, "gateways", siteId, "webhook")
        .send()
}
