package com.drarefen.epos.provider.event

import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/** The event poll (events/...); each call returns the request id. */
object EPEventRequest {

    /** Registers an event listener on the server; the result is its id. */
    @JvmStatic
    fun register(): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("events", "register")
        .setParser { JSONObject(it).getString("id") }
        .send()

    /** The events queued for [listenerId] since the last fetch; the result is a `List<EventPoll>`. */
    @JvmStatic
    fun fetch(listenerId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("events", listenerId, "fetch")
        .setParser { body ->
            val array = JSONArray(body)
            (0 until array.length()).map { EventPoll(array.getJSONObject(it)) }
        }
        .send()
}
