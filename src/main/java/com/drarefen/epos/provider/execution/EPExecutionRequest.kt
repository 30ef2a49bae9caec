package com.drarefen.epos.provider.execution

import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Execution
import com.drarefen.epos.models.HistoryExecution
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The execution requests (`exec/...`, `history/executions`). Each returns the request id; its `request{}` success
 * value is given with each function.
 */
object EPExecutionRequest {

    /** → the execution id: runs [actions] as one execution named [label] */
    @JvmStatic
    fun apply(actions: List<Action>, label: String?, highPriority: Boolean): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("exec", "apply")
            .setPostData(
                JSONObject()
                    .put("label", label.orEmpty())
                    .put("actions", JSONArray(actions.map { it.toJSON() }))
                    .put("highPriority", highPriority)
            )
            .setParser { JSONObject(it).getString("execId") }
            .send()

    /** → List<[Execution]>, the executions in progress */
    @JvmStatic
    fun getCurrentExecutions(): Int =
        EPRequestBuilder.create()
            .setUrl("exec", "current")
            .setParser { body -> JSONArray(body).let { a -> (0 until a.length()).map { Execution(a.getJSONObject(it)) } } }
            .send()

    /** → the answer's text (unused): stops the execution [execId] */
    @JvmStatic
    fun cancelExecution(execId: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.delete)
            .setUrl("exec", "current", "setup", execId)
            .send()

    /** → List<[HistoryExecution]>, the past executions */
    @JvmStatic
    fun getHistory(): Int =
        EPRequestBuilder.create()
            .setUrl("history", "executions")
            .setParser { parseHistory(it) }
            .send()

    /** The history executions of a JSON array text. */
    @JvmStatic
    fun parseHistory(json: String): List<HistoryExecution> =
        JSONArray(json).let { a -> (0 until a.length()).map { HistoryExecution(a.getJSONObject(it)) } }
}
