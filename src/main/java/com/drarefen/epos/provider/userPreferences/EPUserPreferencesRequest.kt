package com.drarefen.epos.provider.userPreferences

import com.drarefen.epos.models.UserPreference
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONObject

/** The user's preferences kept by the server (userPreferences/...); each call returns the request id. */
object EPUserPreferencesRequest {

    /** The result is the created [UserPreference]. */
    @JvmStatic
    fun create(name: String, value: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .headerContentTypeJsonUtf8()
        .setUrl("userPreferences")
        .setPostData(JSONObject().put("name", name).put("value", value))
        .setParser { UserPreference(JSONObject(it)) }
        .send()

    /** The result is the updated [UserPreference]. */
    @JvmStatic
    fun update(oid: String, value: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .headerContentTypeJsonUtf8()
        .setUrl("userPreferences", oid)
        .setPostData(JSONObject().put("value", value))
        .setParser { UserPreference(JSONObject(it)) }
        .send()
}
