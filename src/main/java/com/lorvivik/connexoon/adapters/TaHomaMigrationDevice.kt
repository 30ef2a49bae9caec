/*
 * A device whose members all return fixed values. It reports a label and an icon read from
 * resources, has no states, draws an empty view, ignores updates and appears in no action group or
 * calendar day. Its other answers are constants, so it can sit in device lists beside real
 * devices.
 */
package com.lorvivik.connexoon.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.device.data.CDeviceDataSource
import com.lorvivik.connexoon.device.data.DSDefault
import com.lorvivik.connexoon.device.helper.DeviceImageHelper
import com.lorvivik.connexoon.device.interfaces.CDevice
import com.lorvivik.connexoon.device.interfaces.DeviceView
import com.lorvivik.drarefen.enums.SteerType

class TaHomaMigrationDevice : Device(), CDevice {

    /**
     * The label is read from resources on every get, and the setter discards any value, so
     * assignments leave it unchanged.
     */
    override var label: String
        get() = Connexoon.CONTEXT.getString(R.string.migration_pass_tahoma)
        set(value) {}

    override fun getStateFromCommandList(commandList: MutableList<Command>?): List<DeviceState> = emptyList()

    override fun createImageToShow(): Bitmap = createImageToShowForAction(null)

    override fun createImageToShowForAction(action: Action?): Bitmap =
        DeviceImageHelper.getBitmapForResourceId(R.drawable.ic_migrate_to_tahoma)

    override fun getControlViewForAction(context: Context?, action: Action?, type: SteerType?): View =
        View(context)

    override fun update(view: DeviceView?) { }

    /**
     * Holds only the device URL, and no commands are added here.
     */
    override fun getCurrentAction(): Action = Action(deviceUrl)

    override fun isInActionGroup(): Boolean = false

    override fun isInCalendarDay(): Boolean = false

    override fun getResourceColorId(): Int = CDevice.LORVIVIK_GREEN

    override fun getDeviceDataSource(): CDeviceDataSource = DSDefault()

    override fun getActionName(a: Action?, withUserName: Boolean): String = ""

    override fun getWarningTextId(): Int = -1

    /**
     * Reports every action as present for every steer type, null included.
     */
    override fun isActionPresentForSteerType(action: Action?, type: SteerType?): Boolean = true
}
