package com.drarefen.epos.provider.scheduledActionGroup

import com.drarefen.epos.models.ScheduledActionGroup
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The requests on scheduled action groups (`exec/schedule...`). Each returns the request id; its `request{}` success
 * value is given with each function.
 */
object EPScheduledActionGroupRequest {

    /** → List<[ScheduledActionGroup]>, the action groups scheduled on the setup */
    @JvmStatic
    fun getScheduledActionGroups(): Int =
        EPRequestBuilder.create()
            .setUrl("exec", "schedule")
            .setParser { parseList(it) }
            .send()

    /** → the trigger id of the schedule: runs the action group [oid] at [timestamp] (ms) */
    @JvmStatic
    fun scheduleActionGroup(oid: String, timestamp: Long): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("exec", "schedule", oid, timestamp.toString())
            .setParser { JSONObject(it).getString("triggerId") }
            .send()

    /** → the answer's text (unused) */
    @JvmStatic
    fun cancelScheduledActionGroup(triggerId: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.delete)
            .setUrl("exec", "schedule", triggerId)
            .send()

    /** → [ScheduledActionGroup] */
    @JvmStatic
    fun getDelayedScheduledActionGroup(triggerId: String): Int =
        EPRequestBuilder.create()
            .setUrl("exec", "schedule", "delayed", triggerId)
            .setParser { ScheduledActionGroup(JSONObject(it)) }
            .send()

    /** → the answer's text (unused) */
    @JvmStatic
    fun deleteDelayedScheduledActionGroup(triggerId: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.delete)
            .setUrl("exec", "schedule", "delayed", triggerId)
            .send()

    /** The scheduled action groups of a JSON array text. */
    @JvmStatic
    fun parseList(json: String): List<ScheduledActionGroup> =
        JSONArray(json).let { a -> (0 until a.length()).map { ScheduledActionGroup(a.getJSONObject(it)) } }
}
