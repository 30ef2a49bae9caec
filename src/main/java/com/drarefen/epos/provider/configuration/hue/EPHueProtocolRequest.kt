package com.drarefen.epos.provider.configuration.hue

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray

/**
 * The Hue pairing requests (`config/hue/gateways/{gatewayId}/...`). Both answer the devices they added to the
 * setup: a [JSONArray] of Device.
 */
object EPHueProtocolRequest {

    /** → [JSONArray] of Device: the Hue bridges found on the gateway's network */
    @JvmStatic
    fun discoverBridges(gatewayId: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "hue", "gateways", gatewayId, "discoverBridges")
            .setParser { JSONArray(it) }
            .send()

    /** → [JSONArray] of Device: the lights of the bridge at [bridgeAddress] */
    @JvmStatic
    fun discoverDevices(gatewayId: String, bridgeAddress: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "hue", "gateways", gatewayId, "bridges", bridgeAddress, "discoverDevices")
            .setParser { JSONArray(it) }
            .send()
}
