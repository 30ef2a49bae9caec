/*
 * Adds the app's display and control behaviour to a lockable sliding window device that can be
 * positioned. Images and action names come from an action when one is given, and otherwise from
 * the device's current closure, ventilation and lock states. Both paths use the shared companion
 * helpers getImage and getCommandLabel. update reads the user's choice back from a
 * PositionableSlidingWindowView and sends it as a labelled position command, while
 * getCurrentAction packs the present closure into a single-command action.
 */
package com.lorvivik.connexoon.alldevices

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.overkiz.PositionableAndLockableSlidingWindow
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.utils.DeviceStateUtils
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.alldevices.views.PositionableSlidingWindowView
import com.lorvivik.connexoon.device.data.CDeviceDataSource
import com.lorvivik.connexoon.device.data.DSDefault
import com.lorvivik.connexoon.device.helper.DeviceHelper
import com.lorvivik.connexoon.device.helper.DeviceImageHelper
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice
import com.lorvivik.connexoon.device.interfaces.CDevice
import com.lorvivik.connexoon.device.interfaces.DeviceView
import com.lorvivik.connexoon.enums.CEnums
import com.lorvivik.drarefen.enums.SteerType

import org.json.JSONObject

open class CPositionableAndLockableSlidingWindow(jsonObject: JSONObject) : PositionableAndLockableSlidingWindow(jsonObject), CDevice, CAmbianceDevice {

    override fun createImageToShow(): Bitmap = createImageToShowForAction(null)

    /**
     * Position, ventilation and lock each come from the action when it yields a value, and from
     * the current device state otherwise. For example, an action with closure 100 and an unlocked
     * state is drawn as locked, while a null action uses only the current states.
     */
    override fun createImageToShowForAction(action: Action?): Bitmap {
        val closurePosition = if (action == null) null else getClosurePositionFromAction(action)
        val displayClosurePosition = closurePosition ?: currentClosurePosition
        val isSecuredVentilation: Boolean? = if (action == null) null else isSecuredVentilationFromAction(action)
        val displaySecureVentilation = isSecuredVentilation
            ?: (currentOpenClosedSecuredVentilationState == EPOSDevicesStates.OpenClosedVentilationState.SECURED_VENTILATION)
        var lockedUnlockedState = if (action != null) getLockedUnlockedFromAction(action) else null
        // a fully closed position in an action is always shown as locked
        if (action != null && lockedUnlockedState != EPOSDevicesStates.LockStates.LOCKED && displayClosurePosition == 100) {
            lockedUnlockedState = EPOSDevicesStates.LockStates.LOCKED
        }
        // Without an action, or when an action below full closure gives no lock state, the current
        // lock state decides.
        lockedUnlockedState = lockedUnlockedState ?: currentLockedUnlockedState
        val isLocked = lockedUnlockedState == EPOSDevicesStates.LockStates.LOCKED
        // Passing true for showLockedUnlocked makes a fully closed value pick the locked or
        // unlocked drawable.
        return DeviceImageHelper.getBitmap(getImage(displayClosurePosition, displaySecureVentilation, isLocked, true, this))
    }

    override fun getControlViewForAction(context: Context, action: Action?, type: SteerType): View =
        PositionableSlidingWindowView(context).initializeWithAction(this, action, type)

    override fun getCurrentAction(): Action {
        val commands = ArrayList<Command>()
        // The command takes the closure as stored, as update() sends it.
        val positionCommand = DeviceCommandUtils.getCommandForClosureOrOpenClose(currentClosurePosition)
        commands.add(positionCommand)
        val action = Action(deviceUrl)
        action.setCommands(commands)
        return action
    }

    override fun isActionPresentForSteerType(action: Action, type: SteerType): Boolean = true

    override fun getResourceColorId(): Int = CDevice.LORVIVIK_ORANGE

    override fun getDeviceDataSource(): CDeviceDataSource = DSDefault()

    /**
     * The name comes from the action's position, discrete and ventilation values, then goes
     * through DeviceHelper with or without the user's name.
     */
    override fun getActionName(action: Action, withUserName: Boolean): String {
        val position = getClosurePositionFromAction(action)
        val isDiscrete = isDiscreteFromAction(action)
        val isSecuredVentilation = isSecuredVentilationFromAction(action)
        val actionName = CPositionableAndLockableSlidingWindow.getCommandLabel(position, isSecuredVentilation, isDiscrete)
        return DeviceHelper.getLabelForDeviceView(this, actionName, withUserName)
    }

    override fun update(deviceView: DeviceView) {
        // The cast throws ClassCastException for any other view type, so update works only with
        // the view built by getControlViewForAction.
        deviceView as PositionableSlidingWindowView
        val pos = deviceView.position
        val isDiscrete = deviceView.isDiscrete
        val isSecuredVentilation = deviceView.isSecuredVentilation
        val actionName = CPositionableAndLockableSlidingWindow.getCommandLabel(pos, isSecuredVentilation, isDiscrete)
        val finalLabel = DeviceHelper.getLabelForDeviceView(this, actionName)
        //send the command
        if(isSecuredVentilation) {
            // In secured ventilation the string "securedVentilation" replaces the numeric
            // position, so pos is not sent.
            applySetPositionAndLinearSpeed("securedVentilation", isDiscrete, finalLabel)
        } else {
            applySetPositionAndLinearSpeed(pos, isDiscrete, finalLabel)
        }
    }

    /**
     * No ambiance type or direction yields a default action.
     */
    override fun getDefaultActionForAmbiance(type: CEnums.AmbianceType, isUp: Boolean): Action? = null

    override fun isInActionGroup(): Boolean = true

    override fun isInCalendarDay(): Boolean = true

    override fun getWarningTextId(): Int = -1

    companion object {

        /**
         * The branches are tried in order, so secured ventilation wins over any position, and 0
         * and 100 get the open and close labels without the discrete suffix. Any other position
         * fills the set-at text. For example, 40 replaces the ${pos} placeholder with "40" and, if
         * discrete, appends " - " and the discrete suffix.
         */
        fun getCommandLabel(position: Int, isSecureVentilation: Boolean, isDiscrete: Boolean): String = when {
            isSecureVentilation -> if (isDiscrete) "Position Ventilation - " + Connexoon.CONTEXT.resources.getString(R.string.vendor_lorvivik2_rs_rs_js_commands_discretesuffix) else "Position Ventilation"
            position == 0 -> Connexoon.CONTEXT.resources.getString(R.string.vendor_common_common_js_commands_motor_open)
            position == 100 -> Connexoon.CONTEXT.resources.getString(R.string.vendor_common_common_js_commands_motor_close)
            else -> {
                var value = Connexoon.CONTEXT.resources.getString(R.string.vendor_common_common_js_commands_motor_setat).replace("\${pos}", position.toString())
                if (isDiscrete) {
                    value += " - " + Connexoon.CONTEXT.resources.getString(R.string.vendor_lorvivik2_rs_rs_js_commands_discretesuffix)
                }
                value
            }
        }

        fun getImage(position: Int, isSecureVentilation: Boolean, isLocked: Boolean, showLockedUnlocked: Boolean, device: Device): Int {
            // Only the value from DeviceStateUtils is matched below, not the raw position.
            val `val` = DeviceStateUtils.getValueForDeviceStateValue(position)
            // Secured ventilation is checked first, so it overrides every position.
            if (isSecureVentilation) {
                return R.drawable.device_state_positionableandlockableslidingwindow_secured_ventilation
            }
            // Values other than 0, 25, 50, 75 and 100 get the same drawable as 0.
            return when (`val`) {
                0 -> R.drawable.device_state_positionableandlockableslidingwindow_0
                25 -> R.drawable.device_state_positionableandlockableslidingwindow_25
                50 -> R.drawable.device_state_positionableandlockableslidingwindow_50
                75 -> R.drawable.device_state_positionableandlockableslidingwindow_75
                100 ->
                    if (showLockedUnlocked)
                        if (isLocked)
                            R.drawable.device_state_positionableandlockableslidingwindow_100_locked
                        else
                            R.drawable.device_state_positionableandlockableslidingwindow_100_unlocked
                    else
                        R.drawable.device_state_positionableandlockableslidingwindow_100
                else -> R.drawable.device_state_positionableandlockableslidingwindow_0
            }
        }
    }
}
