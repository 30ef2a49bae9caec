package com.galtalor.android.mss.sdk.model

/**
 * Change Payment URL endpoint return type.
 */
open class GaltalorChangePaymentUrl {
    /**
     * Defaults to an empty string rather than null.
     */
    val url = ""

}
