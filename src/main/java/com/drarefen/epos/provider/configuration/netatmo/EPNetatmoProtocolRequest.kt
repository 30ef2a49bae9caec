package com.drarefen.epos.provider.configuration.netatmo

import com.drarefen.epos.provider.configuration.ConfigRequests
import org.json.JSONException

/** The requests of the Netatmo configuration (config/netatmo/...); each returns the request id. */
object EPNetatmoProtocolRequest {
    /**
     * The path segment after config/. The shared ConfigRequests calls build config/netatmo/...
     * from it.
     */
    private const val PROTOCOL = "netatmo"

    fun startRefreshToken(): Int = ConfigRequests.refreshToken(PROTOCOL)

    @Throws(JSONException::class)
    fun startCreateAuthenticationURL(redirectUrl: String, applicationId: String?): Int =
        ConfigRequests.createAuthenticationURL(PROTOCOL, redirectUrl, applicationId)

    fun startDiscoverGateways(): Int = ConfigRequests.discoverGateways(PROTOCOL)

    fun startDiscoverGateway(candidateId: String): Int = ConfigRequests.discoverGateway(PROTOCOL, candidateId)

    /** [siteId] is the gateway id of the site, `NETATMO-<id>`. */
    fun startDiscoverNetatmoDevices(siteId: String): Int = ConfigRequests.discoverDevices(PROTOCOL, siteId)

    /**
     * A PUT on config/netatmo/gateways/{siteId}/webhook with no body.
     */
    fun addOrUpdateWebhook(siteId: String): Int = ConfigRequests.addOrUpdateWebhook(PROTOCOL, siteId)
}
