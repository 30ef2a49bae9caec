package com.galtalor.android.mss.sdk.model

// Domestic (fire / water) alarm websocket message; topics are the KEY_* constants.
class WsMsgDomesticAlarm : WsMsgAlarm() {
    companion object {
        const val KEY_FIRE = "alarm.domestic.fire"
        const val KEY_FIRE_END = "alarm.domestic.fire.end"
        /**
         * Water topics carry an hkp prefix, unlike the fire topics.
         */
        const val KEY_WATER = "hkp.alarm.domestic.water"
        const val KEY_WATER_END = "hkp.alarm.domestic.water.end"
    }

    val alarm_id: String = ""
    /**
     * Null when no device list was supplied; settable only inside this class.
     */
    var devices: List<String>? = null
        private set
}
