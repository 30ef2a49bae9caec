package com.drarefen.epos.provider.configuration.lorvivikprotect

import com.drarefen.epos.models.EPLorvivikProtectSite
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Lorvivik Protect requests (`config/lorvivikprotect/...`): the account token kept by the server for the setup,
 * the account's sites and their devices.
 */
object EPLorvivikProtectProtocolRequest {

    /** → [JSONObject] {"accessToken","refreshToken"}: a new token for the account [login] */
    @JvmStatic
    fun generateToken(login: String, password: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", "lorvivikprotect", "token")
            .setPostData(JSONObject().put("login", login).put("password", password))
            .setLogRestricted(true)
            .setParser { JSONObject(it) }
            .send()

    /** → [JSONObject] {"accessToken","refreshToken"}: the setup's token, refreshed when it expired */
    @JvmStatic
    fun getToken(): Int =
        EPRequestBuilder.create()
            .setUrl("config", "lorvivikprotect", "token")
            .setParser { JSONObject(it) }
            .send()

    /** → List<[EPLorvivikProtectSite]>: the sites of the account */
    @JvmStatic
    fun discoverSites(): Int =
        EPRequestBuilder.create()
            .setUrl("config", "lorvivikprotect", "sites")
            .setParser { body ->
                JSONArray(body).let { a -> (0 until a.length()).map { EPLorvivikProtectSite(a.getJSONObject(it)) } }
            }
            .send()

    /** → [JSONArray] of Device: adds the devices of the site [siteId] to the setup */
    @JvmStatic
    fun discoverDevices(siteId: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "lorvivikprotect", "sites", siteId, "discoverDevices")
            .setParser { JSONArray(it) }
            .send()
}
