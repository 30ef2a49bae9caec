/*
 * Reads a login response object into a success flag and the server version once the base parser
 * succeeds with no error reported.
 */
package com.drarefen.epos.parsers

import java.io.InputStream

class JSONLoginParser : JSONDefaultParser() {

    /**
     * @return whether login is success
     */
    var isLoginSuccess: Boolean = false
        private set

    var versionServer: String? = null
        private set

    override fun parse(input: InputStream?): Boolean {
        if (!super.parse(input)) {
            return false
        }

        if (hasError()) {
            return true
        }

        // Missing keys give false and an empty string, and with no response object both keep their
        // earlier values.
        mResponseObject?.let {
            isLoginSuccess = it.optBoolean("success")
            versionServer = it.optString("version")
        }
        return true
    }

    companion object {
        val TAG: String = JSONLoginParser::class.java.simpleName
    }
}
