package com.drarefen.epos.requests

/** Gives the SDK its request manager (the one that talks to the device cloud). */
interface EPOSRequestManagerFactory {
    /**
     * When this is null, every EPRequestBuilder.send returns -1 and nothing is sent.
     */
    val requestManager: EPRequestManager?
}

class DefaultEPOSRequestManagerFactory : EPOSRequestManagerFactory {
    override val requestManager: EPRequestManager by lazy { EPRequestManager() }
}
