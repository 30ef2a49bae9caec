package com.drarefen.epos.provider.setup

import com.drarefen.epos.models.ThirdPartyModel
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/** The requests on the setup (setup/...); each returns the request id. */
object EPSetupRequest {

    /** Today's dawn time of the setup's location; the answer's body is handed on as it is. */
    @JvmStatic
    fun getDawnTime(): Int = EPRequestBuilder.create().setUrl("setup", "dawnTime").send()

    /** Today's dusk time of the setup's location; the answer's body is handed on as it is. */
    @JvmStatic
    fun getDuskTime(): Int = EPRequestBuilder.create().setUrl("setup", "duskTime").send()

    /** The third-party services (voice assistants...) activated on the setup; the result is a `List<ThirdPartyModel>`. */
    @JvmStatic
    fun getActivatedThirdPartyModels(): Int = EPRequestBuilder.create()
        .setUrl("setup", "thirdPartyModels")
        .setParser { body ->
            val array = JSONArray(body)
            (0 until array.length()).map { ThirdPartyModel(array.getJSONObject(it)) }
        }
        .send()

    /** The security status of a third-party service; the result is the status (`"OK"` when it is not locked). */
    @JvmStatic
    fun getSecurityStatus(modelLabel: String): Int = EPRequestBuilder.create()
        .setUrl("setup", "thirdPartyModels", modelLabel, "securityStatus")
        .setParser { JSONObject(it).getString("status") }
        .send()

    /** Unlocks a third-party service locked after wrong PIN codes. */
    @JvmStatic
    fun unlockSecurity(modelLabel: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("setup", "thirdPartyModels", modelLabel, "unlock")
        .send()
}
