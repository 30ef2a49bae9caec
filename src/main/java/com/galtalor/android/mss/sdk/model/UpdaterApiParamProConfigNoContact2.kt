/*
 * Holds contact2 as a Gson JsonNull element, with no updater base class.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.JsonNull

class UpdaterApiParamProConfigNoContact2 {
    var contact2: JsonNull = JsonNull()
}
