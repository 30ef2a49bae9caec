/*
 * Runs a startup check, only while online, for the Google smart home link. It first asks whether
 * that third-party model is activated. If it is, and at least one device is of a listed
 * controllable type, it requests the model's security status. It compares that status with the
 * stored setup secrets and shows either a set-PIN dialog or an unlock dialog. Both dialogs take
 * their context from the listener set in init, and the shared lazy instance keeps its two flags
 * between runs until startProcess or clear resets them.
 */
package com.lorvivik.connexoon.manager.startup

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.Device
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPSecretsManager
import com.drarefen.epos.manager.EPSetupManager
import com.drarefen.epos.models.Secret
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.extension.setupSecret
import com.lorvivik.connexoon.interfaces.StartUpListener
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon.models.AbstractStartup

import java.util.Calendar

class StartUpGooglePin : AbstractStartup() {

    /**
     * Becomes true only inside the startProcess callback, and only when the activated-model list
     * contains the Google smart home label.
     */
    var isGoogleActivate = false
    /**
     * Set to true by checkSecrets only when the status is not OK and secrets exist.
     * refreshBlockStatus overwrites it with a fresh value.
     */
    var isSecretLocked = false

    @Throws(RuntimeException::class)
    override fun init(type: StartUpType, listener: StartUpListener) {
        // super.init runs before the offline check, so its effects remain even when the exception
        // is thrown.
        super.init(type, listener)
        if (EPOSAgent.isOffLine()) {
            throw RuntimeException("${StartUpGooglePin::class.java.simpleName} cannot be used in offline mode")
        }
    }

    override fun clear() {
        this.listener = null
        this.isGoogleActivate = false
        this.isSecretLocked = false
    }

    override fun startProcess() {
        super.startProcess()
        // Both flags are reset before the async request because the instance is shared, so a
        // pending callback never sees values left from an earlier run.
        this.isGoogleActivate = false
        this.isSecretLocked = false
        EPSetupManager.getInstance().startGetActivateThirdPartyModel { _, list, _ ->
            val model = list.firstOrNull { model -> model.modelLabel == MODEL_GOOGLE_SMART_HOME }
            if (model != null) {
                isGoogleActivate = true
                if (hasGooglePinSupportedDevices()) {
                    checkSecrets()
                }
            }
        }
    }

    private fun checkSecrets() {
        // Secrets are read once, before the status request, and the callback uses this snapshot.
        val secrets: List<Secret> = EPSecretsManager.getInstance().setupSecret

        EPSetupManager.getInstance().startGetSecurityStatusThirdParty(MODEL_GOOGLE_SMART_HOME) { serviceName, epError ->
            if (serviceName != null && serviceName.equals("OK", ignoreCase = true)) {
                if (secrets.isEmpty()) {
                    if (LocalPreferenceManager.getInstance().canShowGoogleSetPinAlert()) {
                        val alertDialog = getSetPasswordAlert()
                        alertDialog?.show()
                    }
                }
            } else {
                // A null status also lands here. The error argument is not read, so the outcome
                // rests on whether secrets exist.
                if (secrets.isNotEmpty()) {
                    isSecretLocked = true
                    val alertDialog = getUnlockAlert()
                    alertDialog?.show()
                }
            }
        }
    }

    fun refreshBlockStatus() {
        EPSetupManager.getInstance().startGetSecurityStatusThirdParty(MODEL_GOOGLE_SMART_HOME) { serviceName, epError ->
            isSecretLocked = !(serviceName != null && serviceName.equals("OK", ignoreCase = true)) || epError != null
        }
    }

    /**
     * Returns null when no listener is attached, which is why callers use a safe call to show the
     * dialog.
     */
    private fun getSetPasswordAlert(): AlertDialog? {
        listener?.let { l ->
            val context = l.contextForDialog(StartUpType.GOOGLE_PIN)
            val builder = AlertDialog.Builder(context)

            builder.setCancelable(false)
            builder.setPositiveButton(R.string.service_google_assistant_define_now) { dialog, _ ->
                dialog.dismiss()
                // Stops this step before asking the listener to show progress for the current
                // startup type.
                stopProcess()
                l.showProgress(startUpType, true)
            }
            // AlertDialog closes itself on a button press, so ignoring needs no code.
            builder.setNegativeButton(R.string.tahoma_view_securekit_securekit_js_alarm_ignore) { _, _ ->
                // nothing
            }

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.alert_startup_google_assistant_set_password, null)

            val textView = dialogView.findViewById<TextView>(R.id.text)
            var str = context.getString(R.string.service_google_assistant_pin_set_alert_description)
            // Bolds the text between the first and last marker. For "Tap {bold}here{bold} now",
            // start is 4 and the last marker sits at 14, so end is 8. Removing the markers gives
            // "Tap here now", and the span [4,8) covers "here". A pair of markers is assumed.
            textView.text = if (str.contains("{bold}")|| str.contains("{Bold}")) {
                str = str.replace("{Bold}","{bold}")
                val start = str.indexOf("{bold}")
                val end = str.lastIndexOf("{bold}") - 6 // shifted by the removed opening "{bold}"
                str = str.replace("{bold}", "")
                val spannableStr = SpannableString(str)
                spannableStr.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStr
            } else {
                str
            }

            val checkBox = dialogView.findViewById<CheckBox>(R.id.don_ask)

            // Checking the box stores a time 7 days from now in milliseconds, and unchecking it
            // stores 0. The preference check in checkSecrets reads this stored time.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                val time = if (isChecked) {
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DAY_OF_YEAR, 7)
                    cal.timeInMillis
                } else 0L
                LocalPreferenceManager.getInstance().setShowNextGooglePinAlert(time)
            }

            builder.setView(dialogView)
            return builder.create()
        }
        return null
    }

    /**
     * Built like the set-password dialog but with no checkbox. Its positive button reads the
     * listener again instead of the captured one.
     */
    private fun getUnlockAlert(): AlertDialog? {
        listener?.let { l ->
            val context = l.contextForDialog(StartUpType.GOOGLE_PIN)
            val builder = AlertDialog.Builder(context)

            builder.setCancelable(false)
            builder.setPositiveButton(R.string.service_google_assistant_unlock) { dialog, _ ->
                dialog.dismiss()
                stopProcess()
                listener?.showProgress(startUpType, true)
            }
            builder.setNegativeButton(R.string.tahoma_view_securekit_securekit_js_alarm_ignore) { _, _ ->
                // nothing
            }

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.alert_startup_google_assistant_blocked, null)

            val textView = dialogView.findViewById<TextView>(R.id.text)
            var str = context.getString(R.string.service_google_assistant_pin_wrong_alert_description)
            // Uses the same marker-to-bold conversion as the set-password dialog.
            textView.text = if (str.contains("{bold}") || str.contains("{Bold}")) {
                str = str.replace("{Bold}","{bold}")
                val start = str.indexOf("{bold}")
                val end = str.lastIndexOf("{bold}") - 6 // shifted by the removed opening "{bold}"
                str = str.replace("{bold}", "")
                val spannableStr = SpannableString(str)
                spannableStr.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStr
            } else {
                str
            }

            builder.setView(dialogView)
            return builder.create()
        }
        return null
    }

    companion object {

        /**
         * Serves both as the label matched against modelLabel and as the service name passed to
         * the security-status request.
         */
        const val MODEL_GOOGLE_SMART_HOME = "Google.smarthome"

        /**
         * A device is supported only when its controllable string exactly equals one of these
         * entries.
         */
        private val googlePinControllables = arrayListOf(
            "io:GarageOpenerIOComponent",
            "io:DiscreteGarageOpenerIOComponent",
            "io:RollingDoorOpenerIOComponent",
            "io:DiscreteGarageOpenerWithPartialPositionIOComponent",

            "io:GateOpenerIOComponent",
            "io:DiscreteGateOpenerIOComponent",
            "io:SlidingDiscreteFullyPedestriableGateOpenerIOComponent",

            "rts:GateOpenerRTSComponent",
            "rts:GateOpenerWithPedestrianPositionRTSComponent",

            "rts:SlidingGateOpenerRTSComponent",
            "rts:SlidingGateOpenerWithPedestrianPositionRTSComponent",

            "rts:GarageDoorRTSComponent",
            "rts:SlidingGarageDoorRTSComponent",
            "rts:SlidingGarageDoorWithPedestrianPositionRTSComponent",
            "rts:GarageDoorWithVentilationPositionRTSComponent",
            "io:WindowOpenerGenericIOComponent",
            "io:WindowOpenerVeluxIOComponent",
            "io:WindowOpenerUnoIOComponent",

            "io:SlidingDiscreteGateOpenerIOComponent",
            "io:SlidingDiscreteGarageOpenerWithPartialPositionIOComponent"
        )

        /**
         * Created on first access and then shared, so flags and listener persist between startup
         * runs.
         */
        val instance by lazy { StartUpGooglePin() }

        @JvmStatic
        fun hasGooglePinSupportedDevices(deviceList: List<Device>? = DeviceManager.getInstance().devices): Boolean {
            return deviceList?.firstOrNull { device ->
                googlePinControllables.contains(device.controllable)
            } != null
        }
    }
}
