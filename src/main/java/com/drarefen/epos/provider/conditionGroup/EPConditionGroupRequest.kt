package com.drarefen.epos.provider.conditionGroup

import com.drarefen.epos.models.ConditionGroup
import com.drarefen.epos.models.ConditionGroupEvaluationStatus
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The condition group requests (`setup/conditionGroups[/{oid}]`). Each returns the request id; its `request{}`
 * success value is given with each function.
 */
object EPConditionGroupRequest {

    /** → [ConditionGroup] */
    @JvmStatic
    fun getConditionGroup(oid: String): Int =
        EPRequestBuilder.create()
            .setUrl("setup", "conditionGroups", oid)
            .setParser { ConditionGroup(JSONObject(it)) }
            .send()

    /** → the oid of the created group */
    @JvmStatic
    fun createConditionGroup(conditionGroup: ConditionGroup): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "conditionGroups")
            .setPostData(conditionGroup.toJSON().toString())
            .setParser { JSONObject(it).optString("oid") }
            .send()

    /** → the answer's text (unused) */
    @JvmStatic
    fun updateConditionGroup(conditionGroup: ConditionGroup): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "conditionGroups", conditionGroup.oid.orEmpty())
            .setPostData(conditionGroup.toJSON().toString())
            .send()

    /** → the answer's text (unused) */
    @JvmStatic
    fun deleteConditionGroup(oid: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.delete)
            .setUrl("setup", "conditionGroups", oid)
            .send()

    /** → [ConditionGroupEvaluationStatus]: whether the group's conditions hold now */
    @JvmStatic
    fun evaluateConditionGroup(oid: String): Int =
        EPRequestBuilder.create()
            .setUrl("setup", "conditionGroups", oid, "evaluate")
            .setParser { ConditionGroupEvaluationStatus(JSONObject(it)) }
            .send()

    /** The condition groups of a JSON array text. */
    @JvmStatic
    fun parseList(json: String): List<ConditionGroup> =
        JSONArray(json).let { a -> (0 until a.length()).map { ConditionGroup(a.getJSONObject(it)) } }
}
