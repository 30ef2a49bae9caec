package com.drarefen.epos.provider.configuration.muller

import com.drarefen.epos.provider.configuration.ConfigRequests
import org.json.JSONException

/** The requests of the Muller configuration (config/muller/...); each returns the request id. */
object EPMullerProtocolRequest {
    /**
     * The path segment after config/. The shared ConfigRequests calls build config/muller/... from
     * it.
     */
    private const val PROTOCOL = "muller"

    @Throws(JSONException::class)
    fun startCreateAuthenticationURL(redirectUrl: String, applicationId: String?): Int =
        ConfigRequests.createAuthenticationURL(PROTOCOL, redirectUrl, applicationId)

    /**
     * Muller has no token refresh or webhook call here, unlike Netatmo.
     */
    fun startDiscoverGateways(): Int = ConfigRequests.discoverGateways(PROTOCOL)

    fun startDiscoverGateway(candidateId: String): Int = ConfigRequests.discoverGateway(PROTOCOL, candidateId)

    /** [siteId] is the gateway id of the site, `NETATMO_MULLER-<id>`. */
    fun startDiscoverMullerDevices(siteId: String): Int = ConfigRequests.discoverDevices(PROTOCOL, siteId)
}
