package com.drarefen.epos.provider.configuration.ariston

import org.json.JSONException

/** The requests of the Ariston configuration (config/ariston/...); each returns the request id. */
interface IAristonProtocolRequest {
    fun startRefreshToken(): Int

    fun startDiscoverGateway(gatewayID: String): Int

    fun startDiscoverGateways(): Int

    fun startDiscoverDevices(gatewayID: String): Int

    /**
     * May throw JSONException while the request body is built.
     */
    @Throws(JSONException::class)
    fun startCreateAuthenticationURL(redirectURL: String, applicationID: String?): Int
}
