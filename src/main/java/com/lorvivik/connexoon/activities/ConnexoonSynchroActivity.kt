/*
 * Shows a please-wait message while moving push-notification subscriptions onto the newest FCM
 * device. It collects the devices that share the local device UDID, keeps the most recently
 * created one, and finds the if-then triggers whose object string mentions any other device's oId.
 * Those oIds are rewritten to the kept one and each trigger is saved. When every update has
 * reported back, the other devices are unsubscribed and the activity finishes; a missing device, a
 * null trigger list or the 10 s timer finish it earlier.
 */
package com.lorvivik.connexoon.activities

import android.os.Bundle
import android.os.Handler
import android.widget.TextView

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable
import com.drarefen.epos.manager.NotificationManager
import com.drarefen.epos.manager.SetupTriggerManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.SetupTrigger
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.config.ConfigManager
import com.lorvivik.connexoon.helper.FcmHelper
import com.lorvivik.connexoon.manager.LocalPreferenceManager

class ConnexoonSynchroActivity : ConnexoonActivity() {
    private val te: TextView by bind(R.id.explain)
    /**
     * Oids of triggers whose update is still pending; the list shrinks as callbacks arrive.
     */
    private val waitingTriggers = mutableListOf<String>()
    private val mHandler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_syncro)
        te.text = "Connexoon met à jour vos alertes et notifications. \n " +
                "\n Merci de patienter pendant l’opération et de ne pas fermer l’application."
        // Upper bound on the wait: the activity finishes after 10 s whether or not the updates
        // have answered.
        val timeout = 10*1000L
        mHandler?.postDelayed({
                finish()
        }, timeout)

        FcmHelper.instance.run {
            val localDeviceId: String = LocalPreferenceManager
                .getInstance()
                .getDeviceUDID(ConfigManager.getInstance().userName)

            val sameUuidDevices = getSameUuidDevices(localDeviceId)

            FcmHelper.instance.getLatestCreatedFcmDevice(sameUuidDevices)?.let { fcmDevice ->
                val fcmId = fcmDevice.oId
                val deviceIds: List<String> =
                    getPushExcept(fcmId, sameUuidDevices).map { it.oId }

                getTriggersWithPushOid(deviceIds)?.let { triggers ->
                    if (triggers.isEmpty()) {
                        deviceIds.forEach {
                            NotificationManager.getInstance().deleteSubscribedDevice(it)
                        }
                        finish()
                    }
                    triggers.forEach { ifTrigger ->
                        val tempString = ifTrigger.objectString
                        // The trigger is changed in place before being sent to updateSetupTrigger.
                        ifTrigger.objectString =
                            getReplacedString(tempString, fcmId, deviceIds)
                        // The oid is queued before the update call, so a callback that arrives
                        // immediately still finds it to remove.
                        waitingTriggers += ifTrigger.oid
                        SetupTriggerManager.getInstance().updateSetupTrigger(
                            ifTrigger,
                            true,
                            object : SingleAsyncOperationRunnable() {
                                override fun run(
                                    success: Boolean,
                                    actionGroupOID: String?,
                                    error: EPError?
                                ) {
                                    // A null actionGroupOID removes nothing, which leaves the 10 s
                                    // timer to end the activity. Device deletion waits until the
                                    // last pending oid is gone.
                                    actionGroupOID?.let { waitingTriggers.remove(it) }
                                    if (waitingTriggers.size <= 0) {
                                        deviceIds.forEach {
                                            NotificationManager.getInstance()
                                                .deleteSubscribedDevice(it)
                                        }
                                        finish()
                                    }
                                }
                            })
                    }
                } ?: run {
                    finish()
                }
            } ?: run {
                finish()
            }
        }
    }

    override fun onBackPressed() {
    }

    /**
     * Reports foreground and background transitions to EPOSAgent while this screen is shown.
     */
    override fun onResume() {
        super.onResume()
        EPOSAgent.appIsInForeground()
    }
    override fun onPause() {
        super.onPause()
        EPOSAgent.appIsInBackground()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Clearing the handler stops the timer from calling finish() on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Returns null when the manager has no trigger list. Otherwise it keeps the triggers that
     * mention any given oid, deduplicated by oid in first-seen order; for example, [A, B, A] gives
     * [A, B].
     */
    private fun getTriggersWithPushOid(pushOids: List<String>): List<SetupTrigger>? {
        val pushOidsIfTriggers = SetupTriggerManager.getInstance().allIfThenTriggers
            ?.filter { ifTrigger ->
                pushOids.any { ifTrigger.objectString.contains(it) }
            } ?: return null
        // unique values
        val seen = HashSet<String>()
        val triggers = arrayListOf<SetupTrigger>()

        pushOidsIfTriggers.forEach { trigger ->
            if (seen.add(trigger.oid)) {
                triggers.add(trigger)
            }
        }

        return triggers
    }

    /**
     * Replaces every occurrence of each old oid that appears in the string with the new one.
     * Example: "d1 and d2" with old [d1, d3] and new n gives "n and d2".
     */
    private fun getReplacedString(
        tempString: String,
        newPushOid: String,
        oldPushOids: List<String>
    ): String {
        val containedOldPushOids = arrayListOf<String>()
        for (pushOid in oldPushOids) {
            if (tempString.contains(pushOid)) {
                containedOldPushOids.add(pushOid)
            }
        }
        var newString = tempString
        for (pushOid in containedOldPushOids) {
            newString = newString.replace(pushOid, newPushOid)
        }
        return newString
    }
}
