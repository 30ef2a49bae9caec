/*
 * Keeps the in-memory site and device state in step with server events by routing each parsed
 * WebSocket message, by its key, to one or more MemoryCacheUpdateBase change calls. For several
 * keys, process casts the message to the WsMsg subtype that the key implies, so such a key must
 * arrive as that subclass or the cast throws ClassCastException. It returns false for a null or
 * unknown key and true otherwise. Some keys do more than one thing: the site testing status resets
 * testing state, invalidates API data and turns lighting on, and a finished install refetches the
 * site's device list.
 */
package com.galtalor.android.mss.sdk

import com.galtalor.android.mss.sdk.model.UpdaterDeviceStatus
import com.galtalor.android.mss.sdk.model.UpdaterDeviceTestingStatus
import com.galtalor.android.mss.sdk.model.WsMsg
import com.galtalor.android.mss.sdk.model.WsMsgAlarm
import com.galtalor.android.mss.sdk.model.WsMsgDeviceSettingChange
import com.galtalor.android.mss.sdk.model.WsMsgDeviceStatus
import com.galtalor.android.mss.sdk.model.WsMsgDomesticAlarm
import com.galtalor.android.mss.sdk.model.WsMsgSitePrivacy
import com.galtalor.android.mss.sdk.model.WsMsgSiteSecurityLevel

import java.util.Calendar

/**
 * Internal helper class that provides methods to update devices, in-memory cached data, from WebSocket messages.
 */
internal object MemoryCacheUpdateFromWebsocket {
    /**
     * Update cache using the WebSocket message.
     * @param message the parsed websocket message
     * @param json the raw websocket message
     * @return Whether the message has been processed (that is, recognized) or not
     */
    fun process(message: WsMsg, json: String): Boolean {
        // A message without a key cannot be routed, so it is reported as unprocessed instead of
        // failing.
        val key = message.key ?: return false
        // Keys are matched exactly, and several keys can share one branch, as the alarm keys do.
        // "device.status" builds its updater from the raw json with the Moshi adapter, while
        // "mfa.test.success" builds one locally from the current time in UTC and a quality of 100.
        // Any key not listed falls to else and returns false, so adding a message type means
        // adding its key here.
        when (key) {
            "site.device.testing.status" -> {
                // Reset the device testing status for current site
                MemoryCacheUpdateBase.changeDeviceTestingStatus(message.siteId, UpdaterDeviceTestingStatus())

                // Clear the API caches
                Galtalor.getApi().invalidateApiData()

                // Turn on the device lighting
                MemoryCacheUpdateBase.changeDeviceLighting(message.siteId, message.deviceId, true)
            }
            "alarm.trespass", "alarm.end", "alarm.autoProtection", "alarm.trespass.indoor", "alarm.trespass.outdoor", "alarm.smoke", "alarm.panic" -> MemoryCacheUpdateBase.changeSiteAlarm(message as WsMsgAlarm)
            "alarm.domestic.fire", "alarm.domestic.fire.end", "hkp.alarm.domestic.water", "hkp.alarm.domestic.water.end" -> MemoryCacheUpdateBase.changeSiteDomesticAlarm(message as WsMsgDomesticAlarm)
            "device.status" -> MemoryCacheUpdateBase.changeDeviceStatus(message.siteId, message.deviceId, (message as WsMsgDeviceStatus).createStatusUpdater(json, Galtalor.MOSHI.adapter(UpdaterDeviceStatus::class.java)))
            "mfa.test.success" -> MemoryCacheUpdateBase.changeDeviceStatus(message.siteId, message.deviceId, UpdaterDeviceStatus().setMfaLastTestAt(Utils.calendarToIso8601(Calendar.getInstance(), Utils.FORMAT_UTC)).setMfaQualityPercent(100))
            "security.level.change", "security.level.scheduled" -> MemoryCacheUpdateBase.changeSiteSecurityLevel(message.siteId, (message as WsMsgSiteSecurityLevel).securityLevel)
            "site.privacy" -> MemoryCacheUpdateBase.changeSitePrivacy(message.siteId, (message as WsMsgSitePrivacy).isActive)
            "camerastatus.lighting.off" -> MemoryCacheUpdateBase.changeDeviceLighting(message.siteId, message.deviceId, false)
            "camerastatus.lighting.on" -> MemoryCacheUpdateBase.changeDeviceLighting(message.siteId, message.deviceId, true)
            "camerastatus.shutter.open" -> MemoryCacheUpdateBase.changeDeviceShutter(message.siteId, message.deviceId, true)
            "camerastatus.shutter.close" -> MemoryCacheUpdateBase.changeDeviceShutter(message.siteId, message.deviceId, false)
            "device.testing.stop" -> MemoryCacheUpdateBase.testingStop(message.siteId, message.deviceId)
            "device.testing.start", "device.testing.restart" -> MemoryCacheUpdateBase.testingStart(message.siteId, message.deviceId)
            "device.setting.change" -> MemoryCacheUpdateBase.changeDeviceSettings(message.siteId, message.deviceId, message as WsMsgDeviceSettingChange)
            "device.uninstall.ok" -> MemoryCacheUpdateBase.removeDevice(message.siteId, message.deviceId)
            "device.install.ok" -> {
                // Assumes the user API is an ApiRequestsUserGaltalor, otherwise the cast throws.
                // The result is not used here; subscribing is what starts the device list request.
                val dvs = (Galtalor.getApi().user as ApiRequestsUserGaltalor).siteDevices(message.siteId)
                // Trigger device list update
                dvs.subscribe()
            }
            "diagnosis.connection.online.camera" -> MemoryCacheUpdateBase.changeDeviceOnline(message.siteId, message.deviceId)
            "diagnosis.connection.offline.camera" -> MemoryCacheUpdateBase.changeDeviceOffline(message.siteId, message.deviceId)
            else -> // Unknown WS message type
                return false
        }

        // We processed the message
        return true
    }
}
