/*
 * Models an alarm websocket payload whose type and timestamp strings default to empty;
 * manual_alarm can be read anywhere but written only inside the class. The class is open, so
 * subclasses inherit these fields.
 */
package com.galtalor.android.mss.sdk.model

// Alarm websocket message; the topics it is received under are the KEY_* constants.
open class WsMsgAlarm : WsMsg() {
    companion object {
        const val KEY_TRESPASS = "alarm.trespass"
        const val KEY_AUTOPROTECT = "alarm.autoProtection"
        const val KEY_SMOKE = "alarm.smoke"
        const val KEY_PANIC = "alarm.panic"
        const val KEY_END = "alarm.end"
        const val KEY_TRESPASS_INDOOR = "alarm.trespass.indoor"
        const val KEY_TRESPASS_OUTDOOR = "alarm.trespass.outdoor"
    }

    val type: String = ""
    val start_at: String = ""
    val end_at: String = ""
    val start_siren_at: String = ""
    var manual_alarm = false
        private set
}
