/*
 * Describes an external video storage link either as a provider with tokens or as an error,
 * depending on which constructor runs; Moshi's Json annotations map each Error constant to its
 * dotted error string.
 */
package com.galtalor.android.mss.sdk.model

import com.squareup.moshi.Json

class VideoProvider {

    enum class Provider {
        dropbox,
        googledrive,
        onedrive
    }
    var provider: Provider? = null
    var access_token: String = ""
    var refresh_token: String? = null

    var error: Error? = null
    enum class Error {
        @Json(name = "error.external_storage.not_configured_yet")
        not_configured_yet,
        @Json(name = "error.external_storage.bad_credentials")
        bad_credentials,
        @Json(name = "error.external_storage.no_space_left")
        no_space_left,
        @Json(name = "error.external_storage.generic")
        generic
    }

    /**
     * Error-only instances keep provider null and access_token empty.
     */
    constructor(error: VideoProvider.Error) {
        this.error = error
    }

    constructor(provider: Provider, access_token: String, refreshToken: String?) {
        this.provider = provider
        this.access_token = access_token
        this.refresh_token = refreshToken
    }
}
