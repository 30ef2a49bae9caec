package com.drarefen.epos.provider.auth

import com.drarefen.epos.models.local.EPLoginCredential

/** Opens and ends the session with the device cloud; each call returns the request id. */
interface IAuthenticatorRequest {
    /** POST login with [credentials], to their primary server or (when [useMainServer] is false) their backup one. */
    fun login(credentials: EPLoginCredential, useMainServer: Boolean): Int

    /** GET logout. */
    fun logout(): Int
}
