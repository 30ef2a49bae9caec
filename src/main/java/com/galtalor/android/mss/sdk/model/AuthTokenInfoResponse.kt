package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

/**
 * Token details filled by Gson; setters are internal so callers outside the module only read them.
 */
class AuthTokenInfoResponse {
    /**
     * @return The token
     */
    /**
     * @param token The token
     */
    @Expose
    var token: String? = null
        internal set

    /**
     * @return The userName
     */
    /**
     * @param userName The userName
     */
    @Expose
    var userName: String? = null
        internal set

    /**
     * @return The scope
     */
    /**
     * @param scope The scope
     */
    @Expose
    var scope: String? = null
        internal set

    /**
     * @return The value in seconds remaining for this token expiration
     */
    /**
     * @param expiresIn value in seconds remaining for this token expiration
     */
    @Expose
    var expiresIn: Int = 0
        /**
         * Zero when the response omits the field.
         */
        internal set

    /**
     * Zero when the response omits the field.
     */
    @Expose
    var expiresAt: Int = 0
        internal set


    /**
     * Prints the token itself, so this output exposes it wherever it is logged.
     */
    override fun toString(): String {
        return ("AuthTokenInfoResponse{"
                + "token='" + token + '\''.toString()
                + ", userName='" + userName + '\''.toString()
                + ", scope='" + scope + '\''.toString()
                + ", expires_in=" + expiresIn
                + ", expiresAt=" + expiresAt
                + '}'.toString())
    }
}
