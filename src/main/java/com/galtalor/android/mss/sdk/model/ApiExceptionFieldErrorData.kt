/*
 * Holds one Gson-mapped parameter and value pair from a server field error; both start as empty
 * strings.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

class ApiExceptionFieldErrorData {


    @Expose
    val parameter: String = ""


    @Expose
    val value: String = ""

}
