package com.drarefen.epos.provider.device

import com.drarefen.epos.parsers.JSONAlternativeControllablesParser
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The requests on the setup's devices (`setup/devices/{deviceURL}...`). Each returns the request id; its `request{}`
 * success value is given with each function.
 */
object EPDeviceRequest {

    /** → the device's JSON ([JSONObject]) */
    @JvmStatic
    fun getDevice(deviceUrl: String): Int =
        EPRequestBuilder.create()
            .setUrl("setup", "devices", deviceUrl)
            .setParser { JSONObject(it) }
            .send()

    /** → the answer's text (unused) */
    @JvmStatic
    fun updateLabel(deviceUrl: String, label: String): Int =
        put(deviceUrl, "label", JSONObject().put("label", label))

    /** → the answer's text (unused) */
    @JvmStatic
    fun updateControllableName(deviceUrl: String, controllableName: String): Int =
        put(deviceUrl, "controllableName", JSONObject().put("controllableName", controllableName))

    /** → the answer's text (unused); [metadata] is a JSON text, sent as a string */
    @JvmStatic
    fun updateMetadata(deviceUrl: String, metadata: String): Int =
        put(deviceUrl, "metadata", JSONObject().put("metadata", metadata))

    /** → the answer's text (unused) */
    @JvmStatic
    fun deleteDevice(deviceUrl: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.delete)
            .setUrl("setup", "devices", deviceUrl)
            .send()

    /** → the answer's text (unused): removes the sensor from its gateway, even when it does not answer if [force] */
    @JvmStatic
    fun deleteSensor(deviceUrl: String, gatewayId: String, force: Boolean): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.delete)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "sensors", deviceUrl)
            .setPostData(JSONObject().put("force", force))
            .send()

    /** → List<String>, the controllable names the device can take instead of its own */
    @JvmStatic
    fun getAlternativeControllables(deviceUrl: String): Int =
        EPRequestBuilder.create()
            .setUrl("setup", "devices", deviceUrl, "alternativeControllables")
            .setParser { body ->
                val parser = JSONAlternativeControllablesParser()
                // Throws rather than returning an empty list. An unreadable answer is then not
                // mistaken for a device with no alternatives. The body is wrapped as a stream
                // because the parser reads an InputStream.
                if (!parser.parse(body.byteInputStream())) throw IllegalArgumentException("not a list: $body")
                parser.alternativeControllables
            }
            .send()

    /** → [JSONArray] of {"value","date"}: the values of the state [stateName] between [from] and [to] (ms) */
    @JvmStatic
    fun getStateHistory(deviceUrl: String, stateName: String, from: Long, to: Long): Int =
        EPRequestBuilder.create()
            .setUrl("setup", "devices", deviceUrl, "states", stateName, "history", from.toString(), to.toString())
            .setParser { JSONArray(it) }
            .send()

    /**
     * The shared PUT on setup/devices/{deviceUrl}/{field}. In every caller the body holds a single
     * key equal to the field name, e.g. field "label" with {"label": label}.
     */
    private fun put(deviceUrl: String, field: String, body: JSONObject): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "devices", deviceUrl, field)
            .setPostData(body)
            .send()
}
