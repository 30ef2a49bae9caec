package com.drarefen.epos.provider.trigger

import com.drarefen.epos.models.SetupTrigger
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The setup trigger ("if-then") requests (`setup/triggers[/{oid}]`). Each returns the request id; its `request{}`
 * success value is given with each function.
 */
object EPSetupTriggerRequest {

    /** → [SetupTrigger] */
    @JvmStatic
    fun getSetupTrigger(oid: String): Int =
        EPRequestBuilder.create()
            .setUrl("setup", "triggers", oid)
            .setParser { SetupTrigger(JSONObject(it)) }
            .send()

    /** → the oid of the created trigger; [json] is the trigger's JSON text */
    @JvmStatic
    fun createSetupTrigger(json: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "triggers")
            .setPostData(json)
            .setParser { JSONObject(it).optString("oid") }
            .send()

    /** → the answer's text (unused); [json] is the trigger's JSON text */
    @JvmStatic
    fun updateSetupTrigger(oid: String, json: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "triggers", oid)
            .setPostData(json)
            .send()

    /** → the answer's text (unused) */
    @JvmStatic
    fun deleteSetupTrigger(oid: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.delete)
            .setUrl("setup", "triggers", oid)
            .send()

    /** → the answer's text (unused): [mode] is active, inactive or scheduled */
    @JvmStatic
    fun setActivationMode(oid: String, mode: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .setUrl("setup", "triggers", oid, "mode", mode)
            .send()

    /** The triggers of a JSON array text. */
    @JvmStatic
    fun parseList(json: String): List<SetupTrigger> =
        JSONArray(json).let { a -> (0 until a.length()).map { SetupTrigger(a.getJSONObject(it)) } }
}
