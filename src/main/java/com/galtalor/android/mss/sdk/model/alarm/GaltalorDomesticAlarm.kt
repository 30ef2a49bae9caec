package com.galtalor.android.mss.sdk.model.alarm

/**
 * Domestic alarm. Common base class for all domestic alarms. On top of normal alarms, it contains
 * the alarm ID to dismiss the alarm and the devices that triggered it.
 */
open class GaltalorDomesticAlarm : GaltalorAlarm() {

    /**
     * Alarm ID
     */
    private var alarm_id = ""

    /**
     * Devices that triggered the alarm
     */
    private var devices: List<String> = emptyList()

    /**
     * Empty until it is set. An empty ID is stored without any check.
     */
    fun getAlarmId(): String = alarm_id

    fun setAlarmId(alarm_id: String) {
        this.alarm_id = alarm_id
    }

    /**
     * Empty until setDevices is called.
     */
    fun getDevices(): List<String> = devices

    fun setDevices(devices: List<String>) {
        this.devices = devices
    }
}
