package com.drarefen.epos.provider.account

import com.drarefen.epos.models.UserLocation
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

/** The requests on the account and its setup; each returns the request id. */
object EPAccountRequest {

    /** Sets the location of the setup. */
    @JvmStatic
    fun updateLocation(location: UserLocation): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .headerContentTypeJsonUtf8()
        .setUrl("setup", "location")
        .setPostData(location.toJSON())
        .send()
}
