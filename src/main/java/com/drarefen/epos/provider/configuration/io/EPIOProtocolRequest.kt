package com.drarefen.epos.provider.configuration.io

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray

/**
 * The io pairing requests (`config/io/gateways/{gatewayId}/...`). The discoveries answer the devices they added to
 * the setup: a [JSONArray] of Device.
 */
object EPIOProtocolRequest {

    /** → [JSONArray] of Device: the actuators in pairing mode */
    @JvmStatic
    fun discoverActuators(gatewayId: String): Int = post(gatewayId, "discoverActuators", true)

    /** → [JSONArray] of Device: the actuators paired with a one-way remote controller */
    @JvmStatic
    fun discoverActuatorsUsingOneWayRemoteController(gatewayId: String): Int =
        post(gatewayId, "discoverActuatorsWithOneWayRemote", true)

    /** → [JSONArray] of Device: the sensors in pairing mode */
    @JvmStatic
    fun discoverSensors(gatewayId: String): Int = post(gatewayId, "discoverSensors", true)

    /** → the answer's text (unused): the gateway takes the io key of the remote controller in transfer mode */
    @JvmStatic
    fun propagateTransferKey(gatewayId: String): Int = post(gatewayId, "transferKey", false)

    /** → the answer's text (unused): the gateway sends its own io key to the devices in pairing mode */
    @JvmStatic
    fun sendSystemKey(gatewayId: String): Int = post(gatewayId, "systemKey", false)

    private fun post(gatewayId: String, action: String, devices: Boolean): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "io", "gateways", gatewayId, action)
            .apply { if (devices) setParser { JSONArray(it) } }
            .send()
}
