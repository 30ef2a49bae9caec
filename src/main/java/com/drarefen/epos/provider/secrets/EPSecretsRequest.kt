package com.drarefen.epos.provider.secrets

import com.drarefen.epos.models.Secret
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONObject

/** The secrets (PIN codes...) of the setup (setup/secrets/...); each call returns the request id. */
object EPSecretsRequest {

    /** The result is the created [Secret], with its oid. */
    @JvmStatic
    fun create(secret: Secret): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .headerContentTypeJsonUtf8()
        .setUrl("setup", "secrets")
        .setPostData(secret.toJSON())
        .setLogRestricted(true)
        .setParser { Secret(JSONObject(it)) }
        .send()

    /** The result is the updated [Secret]. */
    @JvmStatic
    fun update(secret: Secret): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .headerContentTypeJsonUtf8()
        .setUrl("setup", "secrets", secret.oid)
        .setPostData(secret.toJSON())
        .setLogRestricted(true)
        .setParser { Secret(JSONObject(it)) }
        .send()
}
