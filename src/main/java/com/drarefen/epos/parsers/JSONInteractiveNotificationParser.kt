/*
 * Builds an InteractiveNotification from each object in a JSON array response once the base parser
 * succeeds with no error reported. A missing or empty array still counts as success, and elements
 * that are not objects are skipped. The list grows across parse calls until clearHandler empties
 * it after running the base clearHandler.
 */
package com.drarefen.epos.parsers

import com.drarefen.epos.models.InteractiveNotification

import java.io.InputStream

class JSONInteractiveNotificationParser : JSONDefaultParser() {

    internal var notifications: MutableList<InteractiveNotification> = ArrayList()

    fun getNotifications(): List<InteractiveNotification> {
        return notifications
    }

    override fun parse(input: InputStream?): Boolean {
        if (!super.parse(input)) {
            return false
        }

        if (hasError()) {
            return true
        }

        val responseArray = mResponseArray ?: return true

        if (responseArray.length() == 0) {
            return true
        }

        val count = responseArray.length()
        if (count > 0) {
            for (i in 0 until count) {
                val item = responseArray.optJSONObject(i)
                if (item != null) {
                    notifications.add(InteractiveNotification(item))
                }
            }
        }
        return true
    }

    public override fun clearHandler() {
        super.clearHandler()
        notifications.clear()
    }
}
