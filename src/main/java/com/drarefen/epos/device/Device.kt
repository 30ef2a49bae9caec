package com.drarefen.epos.device

import android.os.Handler
import android.os.Looper
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.EPOSDevicesStates.BatteryState
import com.drarefen.epos.device.EPOSDevicesStates.LockOrigin
import com.drarefen.epos.device.EPOSDevicesStates.PriorityLockLevelState
import com.drarefen.epos.enums.DeviceStatusColor
import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.manager.DashboardManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DelayCommand
import com.drarefen.epos.models.DeviceAttribute
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.Protocol
import com.drarefen.epos.provider.execution.EPExecutionRequest
import com.drarefen.epos.uiclass.UiClass
import org.json.JSONObject

/**
 * A device of the setup, built from the Device JSON of the cloud: {"deviceURL","label","controllableName","uiClass",
 * "widget","type","available","placeOID","metadata","states":[..],"attributes":[..],"definition":{"commands":[..]}}.
 * Its states are kept up to date by DeviceManager ([updateStates]); its commands are sent through ExecutionManager.
 * The kinds of device (device.overkiz) read their states and build their commands on top of this class.
 */
open class Device() : Comparable<Device> {

    /** `<protocol>://<gatewayId>/<address>` */
    var deviceUrl: String = ""
    open var label: String = ""
    /** The controllable name, e.g. "io:RollerShutterGenericIOComponent". */
    var controllable: String = ""
    var widget: String = ""
    var uiClassName: String = ""
    var metadata: String? = null
    var placeOID: String? = null
    var isAvailable: Boolean = true
    var deviceType: DeviceType = DeviceType.TYPE_UNKNOWN
    /** The failure type of the device's last execution ("NO_FAILURE" when it succeeded), kept by DeviceManager. */
    var failureType: String? = null
    /** The UiClass this device belongs to, set by [UiClass.addDevice]. */
    var uiClass: UiClass? = null

    private val states = ArrayList<DeviceState>()
    private val attributes = ArrayList<DeviceAttribute>()
    private val commandNames = ArrayList<String>()
    private var nextCommandIsForced = false

    constructor(json: JSONObject) : this() {
        deviceUrl = json.optString("deviceURL")
        label = json.optString("label")
        controllable = json.optString("controllableName")
        widget = json.optString("widget")
        uiClassName = json.optString("uiClass")
        metadata = if (json.isNull("metadata")) null else json.optString("metadata")
        placeOID = if (json.isNull("placeOID")) null else json.optString("placeOID")
        isAvailable = json.optBoolean("available", true)
        deviceType = DeviceType.fromValue(json.optInt("type"))
        json.optJSONArray("states")?.let { array ->
            for (i in 0 until array.length()) array.optJSONObject(i)?.let { states.add(DeviceState(it)) }
        }
        json.optJSONArray("attributes")?.let { array ->
            for (i in 0 until array.length()) array.optJSONObject(i)?.let { attributes.add(DeviceAttribute(it)) }
        }
        json.optJSONObject("definition")?.optJSONArray("commands")?.let { array ->
            for (i in 0 until array.length()) array.optJSONObject(i)?.optString("commandName")?.let { commandNames.add(it) }
        }
    }

    // ----- states

    /** Replaces the states of the same name and adds the new ones (a DeviceStateChangedEvent). */
    fun updateStates(newStates: List<DeviceState>) = synchronized(states) {
        for (state in newStates) {
            val index = states.indexOfFirst { it.name == state.name }
            if (index >= 0) states[index] = state else states.add(state)
        }
    }

    /** The value of the state of that name, null when the device has no such state. */
    fun getStateValue(name: String): String? = synchronized(states) { states.firstOrNull { it.name == name }?.value }

    fun getValueForDeviceStateName(name: String): String? = getStateValue(name)

    /** The value of the attribute of that name (fixed data such as core:PowerSourceType). */
    fun getAttributeValue(name: String): String? = attributes.firstOrNull { it.name == name }?.value

    /** The state as an integer (a float value is rounded), or [defaultValue] when absent or not a number. */
    protected fun getIntStateValue(name: String, defaultValue: Int): Int = toInt(getStateValue(name), defaultValue)

    /** The states the commands lead to (see [DeviceCommandUtils.getStatesForCommand]), in command order. */
    open fun getStateFromCommandList(commandList: MutableList<Command>?): List<DeviceState> {
        val result = ArrayList<DeviceState>()
        commandList?.forEach { command ->
            if (command.commandName == "my" || DeviceCommandUtils.isMyPosition(command)) {
                // "my" goes to the positions the device has memorized
                getStateValue(MEMORIZED_1_POSITION)?.let { result.add(DeviceState(DeviceCommandUtils.CLOSURE, it, DeviceState.TYPE_INT)) }
                getStateValue(MEMORIZED_2_POSITION)?.let { result.add(DeviceState(DeviceCommandUtils.SLATE_ORIENTATION, it, DeviceState.TYPE_INT)) }
            }
            result.addAll(DeviceCommandUtils.getStatesForCommand(command))
        }
        return result
    }

    fun getStateFromAction(action: Action?): List<DeviceState> = getStateFromCommandList(action?.commands)

    /** The value the action gives to the state, null when its commands don't set it. */
    protected fun getStateValueFromAction(action: Action?, name: String): String? =
        getStateFromAction(action).lastOrNull { it.name == name }?.value

    protected fun getIntStateFromAction(action: Action?, name: String, defaultValue: Int): Int =
        toInt(getStateValueFromAction(action, name), defaultValue)

    // ----- identity

    fun isProtocol(protocol: Protocol): Boolean = Protocol.isProtocol(deviceUrl, protocol)

    /** The gateway id of the device URL (`io://1234-5678/123` gives "1234-5678"). */
    fun getDeviceGateway(): String = deviceUrl.substringAfter("://").substringBefore('/')

    /** The address of the device on its gateway (`io://1234-5678/123` gives "123"). */
    fun getDeviceNode(): String = deviceUrl.substringAfter("://").substringAfter('/', "")

    /** The other devices of the same physical product: same device URL before its "#n" suffix. */
    fun getAssociatedDevice(): List<Device> {
        val base = deviceUrl.substringBefore('#')
        return ArrayList(DeviceManager.getInstance().getAllSetupDevices())
            .filter { it !== this && it.deviceUrl != deviceUrl && it.deviceUrl.substringBefore('#') == base }
    }

    /** The controllable names this device can be switched to; none unless its kind has some. */
    open fun getAssociatedControllables(): List<String> = emptyList()

    /** Devices with a 4T motor: they run until told to stop, so the app stops them on leaving. */
    fun is4TDevice(): Boolean = controllable.contains("4T")

    fun isIdentificationAvailable(): Boolean = commandNames.contains("identify")

    // ----- status

    fun isStatusStateUnAvailable(): Boolean = getStateValue("core:StatusState").equals("unavailable", ignoreCase = true)

    open fun getCurrentDeviceStatusColor(): DeviceStatusColor {
        if (!isAvailable || isStatusStateUnAvailable()) return DeviceStatusColor.ColorRed
        return when (BatteryState.fromValue(getStateValue(SENSOR_DEFECT) ?: getStateValue(BATTERY))) {
            BatteryState.DEAD -> DeviceStatusColor.ColorRed
            BatteryState.LOW, BatteryState.MAINTENANCE_REQUIRED -> DeviceStatusColor.ColorOrange
            else -> DeviceStatusColor.ColorGreen
        }
    }

    fun getLockOrigin(): LockOrigin = LockOrigin.fromValue(getStateValue("core:PriorityLockOriginatorState"))

    fun getPriorityLockLevel(): PriorityLockLevelState =
        PriorityLockLevelState.fromValue(getStateValue("core:PriorityLockLevelState"))

    /** Seconds left of the priority lock, 0 when none. */
    fun getLockTimer(): Int = getIntStateValue("core:PriorityLockTimerState", 0)

    fun isLockedByTimer(): Boolean = getLockTimer() > 0

    // ----- executions

    /** The actions of the running executions that concern this device. */
    fun getCurrentExecutedActions(): List<Action> {
        val actions = ArrayList<Action>()
        for (execution in ArrayList(DashboardManager.getInstance().getCurrentExecutions())) {
            for (group in execution.actionGroups) {
                group.actions.filterTo(actions) { it.deviceUrl == deviceUrl }
            }
        }
        return actions
    }

    fun isExecuting(): Boolean = getCurrentExecutedActions().isNotEmpty()

    /** Cancels the running executions that concern this device. */
    fun stopCurrentExecution() {
        for (execution in ArrayList(DashboardManager.getInstance().getCurrentExecutions())) {
            if (execution.actionGroups.any { group -> group.actions.any { it.deviceUrl == deviceUrl } }) {
                EPExecutionRequest.cancelExecution(execution.id)
            }
        }
    }

    /** The next command of this device goes as a high-priority execution (it overrides a priority lock). */
    fun setNextCommandIsForced() {
        nextCommandIsForced = true
    }

    fun cancelNextForcedCommand() {
        nextCommandIsForced = false
    }

    /** An action of this device with these commands. */
    fun getAction(commands: List<Command>?): Action = Action(deviceUrl).apply { setCommands(commands?.let { ArrayList(it) }) }

    /** Sends the commands to this device as one execution; returns the execution id. */
    protected fun applyCommands(commands: List<Command?>, label: String?, highPriority: Boolean): String {
        val forced = nextCommandIsForced
        nextCommandIsForced = false
        val action = getAction(commands.filterNotNull())
        return ExecutionManager.getInstance().applyInternal(listOf(action), label ?: "", highPriority || forced)
    }

    protected fun applyCommand(command: Command?, label: String?): String = applyCommands(listOf(command), label, false)

    /** As [applyCommands], then each delayed command, in its own execution, once its delay (seconds) is over. */
    protected fun applyCommands(commands: List<Command?>, delayCommands: List<DelayCommand>?, label: String?): String {
        val execId = applyCommands(commands, label, false)
        delayCommands?.forEach { delayed ->
            Handler(Looper.getMainLooper()).postDelayed(
                { applyCommands(listOf(delayed.command), delayed.label, false) },
                delayed.delay * 1000L
            )
        }
        return execId
    }

    @JvmOverloads
    fun applyWithCommand(command: Command, label: String?, highPriority: Boolean = false): String =
        applyCommands(listOf(command), label, highPriority)

    override fun compareTo(other: Device): Int = EPOSAgent.config?.deviceComparator?.compare(this, other)
        ?: DeviceComparator().compare(this, other)

    override fun toString(): String = "$widget $deviceUrl ($label)"

    companion object {
        const val SENSOR_DEFECT = "core:SensorDefectState"
        const val BATTERY = "core:BatteryState"
        const val MEMORIZED_1_POSITION = "core:Memorized1PositionState"
        const val MEMORIZED_2_POSITION = "core:Memorized2PositionState"

        /** An integer state value ("42", "42.4"), or [defaultValue] when null or not a number. */
        @JvmStatic
        fun toInt(value: String?, defaultValue: Int): Int =
            value?.trim()?.toDoubleOrNull()?.let { Math.round(it).toInt() } ?: defaultValue
    }
}
