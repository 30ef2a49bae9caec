package com.drarefen.epos.provider.gateway

import com.drarefen.epos.models.Gateway
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray

/** The requests on the gateways of the setup (setup/gateways/...); each returns the request id. */
object EPGatewayRequest {

    /** The gateways of the setup; the result is a `List<Gateway>`. */
    @JvmStatic
    fun getGateways(): Int = EPRequestBuilder.create()
        .setUrl("setup", "gateways")
        .setParser { body ->
            val array = JSONArray(body)
            (0 until array.length()).map { Gateway(array.getJSONObject(it)) }
        }
        .send()

    /** Asks the server to update the gateway's firmware (its update status then comes with the gateway events). */
    @JvmStatic
    fun updateGateway(gatewayId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("setup", "gateways", gatewayId, "update")
        .send()

    /**
     * Turns the gateway's week planning on or off. The flag goes in the path as "true" or "false",
     * and the put sends an empty body.
     */
    @JvmStatic
    fun updateWeekPlanningActivation(activated: Boolean, gatewayId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("setup", "gateways", gatewayId, "weekPlanning", activated.toString())
        .send()

    /**
     * Does the same for sensor triggers: the last path segment is "true" or "false".
     */
    @JvmStatic
    fun updateSensorTriggersActivation(activated: Boolean, gatewayId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("setup", "gateways", gatewayId, "sensorTriggers", activated.toString())
        .send()

    /** Removes the gateway (and its devices) from the setup. */
    @JvmStatic
    fun detachGateway(gatewayId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("setup", "gateways", gatewayId)
        .send()
}
