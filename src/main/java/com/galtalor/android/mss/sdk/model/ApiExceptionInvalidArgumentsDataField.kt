/*
 * Maps one invalid-argument entry from a server error and picks the text to show for it,
 * translating the reason through the Galtalor dictionary when possible.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose
import com.galtalor.android.mss.sdk.Galtalor

class ApiExceptionInvalidArgumentsDataField {


    @Expose
    private val field: String = ""


    @Expose
    private val invalid_value: String = ""


    @Expose
    private val reason: String = ""

    fun getValueOrField(): String {
        // An empty value or the literal text "null" falls back to field, so invalid_value "null"
        // with field "email" returns "email".
        return if (invalid_value.isNotEmpty() && invalid_value != "null") invalid_value else field
    }


    fun getLocalizedReason(): String? {
        return if (reason?.isNotEmpty() == true)
            // A reason found in the dictionary is translated; an unknown reason is returned as it
            // is, and an empty one gives null.
            if (Galtalor.getData().hasDictionaryString(reason))
                Galtalor.getData().getStringDictionary(reason, null)
            else
                reason
        else
            null
    }

}
