package com.drarefen.epos.provider.actionGroup

import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The action group requests (`actionGroups[/{oid}]`). Each returns the request id; its `request{}` success value is
 * given with each function.
 */
object EPActionGroupRequest {

    /** → [ActionGroup] */
    @JvmStatic
    fun getActionGroup(oid: String): Int =
        EPRequestBuilder.create()
            .setUrl("actionGroups", oid)
            .setParser { ActionGroup(JSONObject(it)) }
            .send()

    /** → List<[ActionGroup]> */
    @JvmStatic
    fun getActionGroups(): Int =
        EPRequestBuilder.create()
            .setUrl("actionGroups")
            .setParser { body -> JSONArray(body).let { a -> (0 until a.length()).map { ActionGroup(a.getJSONObject(it)) } } }
            .send()

    /** → the created [ActionGroup], with its oid */
    @JvmStatic
    fun createActionGroup(actionGroup: ActionGroup): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("actionGroups")
            .setPostData(actionGroup.toJSON())
            .setParser { ActionGroup(JSONObject(it)) }
            .send()

    /** → the answer's text (unused) */
    @JvmStatic
    fun updateActionGroup(actionGroup: ActionGroup): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("actionGroups", actionGroup.actionGroupOID.orEmpty())
            .setPostData(actionGroup.toJSON())
            .send()

    /** → the answer's text (unused) */
    @JvmStatic
    fun deleteActionGroup(oid: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.delete)
            .setUrl("actionGroups", oid)
            .send()
}
