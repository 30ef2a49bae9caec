package com.lorvivik.connexoon.helper

import android.util.Log
import com.drarefen.epos.manager.NotificationManager
import com.drarefen.epos.manager.SetupTriggerManager
import com.drarefen.epos.models.PushSubscribedDevice
import com.drarefen.epos.models.SetupTrigger
import com.lorvivik.connexoon.config.ConfigManager
import com.lorvivik.connexoon.manager.LocalPreferenceManager

/**
 * Helper for features related to FCM push.
 */
class FcmHelper {

    /**
     * @return List<PushSubscribedDevice> Returns list having
     * the same UDID id as passed.
     */
    fun getSameUuidDevices(uuid: String, pushDevices: ArrayList<PushSubscribedDevice> = NotificationManager.getInstance().subscribedDevices): List<PushSubscribedDevice> {
        // The match is exact and case-sensitive; an empty list is returned when no device shares
        // the UDID.
        val sameUdidDevices = pushDevices.filter { it.udid == uuid }
        Log.d("FcmHelper", "same id devices = ${sameUdidDevices.size}")
        return sameUdidDevices
    }

    /**
     * @return Boolean Checks if there is atleast one FCM push device
     * present or not in the push devices list passed.
     */
    fun isAtleastOneFcmDevicePresent(pushDevices: List<PushSubscribedDevice>): Boolean {
        return pushDevices.any { it.isFcmDevice }
    }

    /**
     * @return PushSubscribedDevice? Returns the latest created
     * FCM push device in the list passed.
     */
    fun getLatestCreatedFcmDevice(pushDevices: List<PushSubscribedDevice>): PushSubscribedDevice? {
        // A stable sort is used, so among FCM devices with equal createdTime the one listed first
        // wins.
        return pushDevices
            .filter { it.isFcmDevice }
            .sortedByDescending { it.createdTime }
            .firstOrNull()
    }

    /**
     * @return List<PushSubscribedDevice> Filters and excludes the push
     * device having oid equal to the oId passed.
     */
    fun getPushExcept(oid: String, pushDevices: List<PushSubscribedDevice>): List<PushSubscribedDevice> {
        // Every entry whose oId equals the given oid is removed, including duplicates.
        return pushDevices.filter { it.oId != oid }
    }

    /**
     *  //TODO: change to coroutine for background task
     * @return List<SetupTrigger>? Returns the triggers referring to older FCM push OID's.
     *
     * Returns null if no FCM device with this UDID exists or no triggers are available.
     */
    fun getTriggersAffected(): List<SetupTrigger>? {
        val sameUuidDevices = instance.getSameUuidDevices(
            LocalPreferenceManager.getInstance().getDeviceUDID(ConfigManager.getInstance().userName)
        )
        // Without any FCM device for this UDID there is no device to keep, so nothing counts as
        // stale. Non-FCM devices with the same UDID are still returned for removal when an FCM
        // device exists.
        val latestFcmDevice = instance.getLatestCreatedFcmDevice(sameUuidDevices) ?: return null
        val filteredPushDevices = instance.getPushExcept(latestFcmDevice.oId, sameUuidDevices)
        // Triggers are matched by their object string containing any of these oids, so an empty
        // list matches no trigger. The result is null only when the trigger manager has no if-then
        // triggers.
        return getTriggersWithPushOid(filteredPushDevices.map { it.oId })
    }

    //TODO: change to coroutine for background task
    fun getDeviceIdsToRemove(): List<String>? {
        val sameUuidDevices = instance.getSameUuidDevices(
            LocalPreferenceManager.getInstance().getDeviceUDID(ConfigManager.getInstance().userName),
        )
        val latestFcmDevice = instance.getLatestCreatedFcmDevice(sameUuidDevices) ?: return null
        val filteredPushDevices = instance.getPushExcept(latestFcmDevice.oId, sameUuidDevices)
        return filteredPushDevices.map { it.oId }
    }

    /**
     * @return List<SetupTrigger>? Returns the triggers, distinct by oid, whose object string
     * contains one of the pushOids passed.
     *
     * Returns null if no triggers are available.
     */
    private fun getTriggersWithPushOid(pushOids: List<String>): List<SetupTrigger>? {
        return SetupTriggerManager.getInstance().allIfThenTriggers
            ?.filter { trigger -> pushOids.any { pushOid -> trigger.getObjectString().contains(pushOid) } }?.distinctBy { it.oid }
    }

    /**
     * A single lazily created instance is shared; the methods above go through it rather than
     * this.
     */
    companion object {
        @JvmStatic
        val instance: FcmHelper by lazy { FcmHelper() }
    }
}
