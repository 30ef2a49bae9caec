/*
 * Open request body carrying a serialized selected flag, which subclasses extend with more fields.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

open class ApiParamCartService(
    @Expose var selected: Boolean
) {}
