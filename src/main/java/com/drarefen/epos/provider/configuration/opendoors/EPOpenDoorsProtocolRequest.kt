package com.drarefen.epos.provider.configuration.opendoors

import com.drarefen.epos.models.OpenDoorsDeviceCandidate
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The OpenDoors pairing requests (`config/opendoors/...`): the devices of an OpenDoors account, then the ones the
 * user keeps.
 */
object EPOpenDoorsProtocolRequest {

    /** → List<[OpenDoorsDeviceCandidate]>: the devices of the account [login] */
    @JvmStatic
    fun discover(login: String, password: String, gatewayId: String, locks: Boolean, bridges: Boolean): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", "opendoors", "discover")
            .setPostData(
                JSONObject().put("login", login).put("password", password).put("gatewayId", gatewayId)
                    .put("locks", locks).put("bridges", bridges)
            )
            .setLogRestricted(true)
            .setParser { body ->
                JSONArray(body).let { a -> (0 until a.length()).map { OpenDoorsDeviceCandidate(a.getJSONObject(it)) } }
            }
            .send()

    /** → [JSONArray] of Device: adds the [candidates] to the setup */
    @JvmStatic
    fun confirm(candidates: List<OpenDoorsDeviceCandidate>): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", "opendoors", "confirm")
            .setPostData(JSONArray(candidates.map { it.toJSON() }))
            .setParser { JSONArray(it) }
            .send()
}
