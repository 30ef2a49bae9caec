package com.galtalor.android.mss.sdk.model

/**
 * Base of the services of a plan: whether the service runs and whether the user picked it.
 */
open class GaltalorServiceV2 {

    /**
     * The lowercase constants are the server's status strings.
     */
    enum class Status {
        active,
        inactive
    }

    /**
     * This is null when the server sends no status.
     */
    var status: Status? = null
    var selected: Boolean = false
}
