package com.galtalor.android.mss.sdk.model

/**
 * Objet définissant l'instantané de la caméra.
 */
class GaltalorHumanDetectSnapshot {
    var id = ""
    /**
     * The date and url are kept as raw strings.
     */
    var date: String = ""
    var url: String = ""
}
