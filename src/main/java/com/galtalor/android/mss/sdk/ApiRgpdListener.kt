package com.galtalor.android.mss.sdk

/**
 * Listener notified when the RGPD terms have to be signed
 */
interface ApiRgpdListener {
    /**
     * Called when the user has to sign the RGPD terms before going on.
     */
    fun onRgpdToSign()
}
