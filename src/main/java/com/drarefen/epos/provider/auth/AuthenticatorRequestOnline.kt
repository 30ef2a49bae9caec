/*
 * Builds and sends the login and logout requests, and each method returns the Int that send()
 * returns. Login validates the credentials first, then points the shared request manager at the
 * chosen server, then posts the form-encoded credential query. The server must be set before
 * send() so the login goes to that host.
 */
package com.drarefen.epos.provider.auth

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

object AuthenticatorRequestOnline : IAuthenticatorRequest {

    override fun login(credentials: EPLoginCredential, useMainServer: Boolean): Int {
        credentials.validate()

        // If requestManager is null, the URL is left as it was and the login still goes to
        // whatever host was last set.
        EPOSAgent.ePOSRequestManagerFactory.requestManager?.webServiceUrl = when (useMainServer) {
            true -> credentials.primaryServer
            false -> credentials.backupServer
        }

        val request = EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.post)
            .setUrl("login")
            .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            .setPostData(credentials.getQuery())
        // The body comes from the credential object, so this request is marked log-restricted
        // before it is sent.
        request.setLogRestricted(true)

        return request.send()
    }

    override fun logout(): Int {
        return EPRequestBuilder.create().setUrl("logout").send()
    }
}
