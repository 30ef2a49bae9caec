/*
 * Request body whose single serialized field holds the password string.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

class ApiParamPassword (@Expose var password: String)
