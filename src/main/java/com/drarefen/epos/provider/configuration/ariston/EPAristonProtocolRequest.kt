/*
 * Starts Ariston configuration operations on the server under config/ariston. Each method builds
 * one request and returns the Int from send(). Token refresh is a PUT, and discovery and
 * authentication-URL creation are POSTs. Gateway IDs and the redirect URL go into the path. The
 * application ID is the only JSON body in the file.
 */
package com.drarefen.epos.provider.configuration.ariston

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

object EPAristonProtocolRequest : IAristonProtocolRequest {

    /**
     * The JSON content type is set even though no body is attached.
     */
    override fun startRefreshToken(): Int {
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("config", "ariston", "tokens")
            .send()
    }

    override fun startDiscoverGateway(gatewayID: String): Int {
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "ariston", "discoverGateway", gatewayID)
            .send()
    }

    override fun startDiscoverGateways(): Int {
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "ariston", "discoverGateways")
            .send()
    }

    override fun startDiscoverDevices(gatewayID: String): Int {
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "ariston", "gateways", gatewayID, "discoverDevices")
            .send()
    }

    @Throws(JSONException::class)
    override fun startCreateAuthenticationURL(redirectURL: String, applicationID: String?): Int {
        // Starts as the raw URL, so if encoding throws, the unencoded redirect URL goes into the
        // path.
        var encodedURL = redirectURL

        try {
            encodedURL = URLEncoder.encode(redirectURL, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val request = EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "ariston", "createAuthenticationURL", encodedURL)

        // A body is attached only when an application ID is given, for example
        // {"applicationId":"x"}. With null, the POST goes out with no body.
        applicationID?.also { appId ->
            val json = JSONObject()
            json.put("applicationId", appId)
            request.setPostData(json)
        }

        return request.send()
    }
}
