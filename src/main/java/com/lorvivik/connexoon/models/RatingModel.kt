package com.lorvivik.connexoon.models

import org.json.JSONException
import org.json.JSONObject
import java.net.URLDecoder

/**
 * The user's answer to the rating screen, kept as a user preference on the server (the JSON text, URL-encoded).
 */
class RatingModel {
    var version: String = ""
    var rate: String = ""
    var comment: String = ""
    var date: String = ""
    var platform: String = ""

    companion object {
        /** Reads a preference value: the JSON text, URL-encoded as AppRatingHelper stores it. */
        @Throws(JSONException::class)
        fun fromJson(value: String): RatingModel {
            // Decoded before parsing because the stored value is URL-encoded JSON text. A "+" in
            // it decodes to a space.
            val json = JSONObject(URLDecoder.decode(value, "UTF-8"))
            return RatingModel().apply {
                // version and rate are required, and getString throws when either is missing. The
                // other fields default to "".
                version = json.getString("version")
                rate = json.getString("rate")
                comment = json.optString("comment")
                date = json.optString("date")
                platform = json.optString("platform")
            }
        }

        @Throws(JSONException::class)
        fun toJson(model: RatingModel): JSONObject = JSONObject()
            .put("version", model.version)
            .put("rate", model.rate)
            .put("comment", model.comment)
            .put("date", model.date)
            .put("platform", model.platform)
    }
}
