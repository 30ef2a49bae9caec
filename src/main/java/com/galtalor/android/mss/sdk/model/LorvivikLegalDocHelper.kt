/*
 * Groups the legal document types, each enum entry carrying its snake_case string key, with two
 * constants for whether a query signature is required.
 */
package com.galtalor.android.mss.sdk.model

object LorvivikLegalDocHelper {

    enum class LorvivikLegalDocType(val type: String) {
        UNKNOWN(""),

        CREDITS("credits"),
        INTELLECTUAL_PROPERTY("protection_of_intellectual_property_rights"),
        TERMS_OF_USE("terms_of_use_of_the_application"),
        PRECAUTION_OF_USE("precaution_of_use"),
        PRIVACY_POLICY("privacy_policy"),
        OPEN_SOURCE_SOFTWARE("open_source_software")
        ;
    }

    const val QUERY_SIGNATURE_REQUIRED = 1
    val QUERY_SIGNATURE_NOT_REQUIRED = null


}
