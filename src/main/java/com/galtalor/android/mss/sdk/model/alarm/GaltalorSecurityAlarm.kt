package com.galtalor.android.mss.sdk.model.alarm

import kotlin.annotation.AnnotationRetention

/**
 * Security alarm. Contains information about the alarm, the time the siren was started
 * and whether the alarm was started manually.
 */
class GaltalorSecurityAlarm : GaltalorAlarm() {

    /**
     * ISO 8601 time that the control panel initiated the siren.
     * TODO change to real date format
     */
    private var start_siren_at: String = ""

    /**
     * Whether the alarm was started manually by the user.
     */
    private var manual_alarm: Boolean = false

    /**
     * Check if the alarm was manually started by the user.
     * @return true if alarm was started manually.
     */
    fun isManualAlarm(): Boolean = manual_alarm

    /**
     * Defaults to false when it is never set.
     */
    fun setManualAlarm(manual_alarm: Boolean) {
        this.manual_alarm = manual_alarm
    }

    /**
     * An ISO 8601 string, empty when it has not been set. It is not parsed anywhere in this class.
     */
    fun getStartSirenAt(): String = start_siren_at

    fun setStartSirenAt(start_siren_at: String) {
        this.start_siren_at = start_siren_at
    }

    /**
     * Marks PANIC_TYPE_ values at source level only. The PanicType annotation is not applied to
     * any member here.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PanicType

    companion object {
        const val PANIC_TYPE_ALARM = "alarm"
        const val PANIC_TYPE_SILENT = "silent"
    }
}
