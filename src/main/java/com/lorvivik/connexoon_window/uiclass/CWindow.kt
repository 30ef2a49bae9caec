package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.device.Device
import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.Window

/**
 * CWindow is the UI class that represents a window
 */
class CWindow(name: String, deviceType: DeviceType) :
    Window(name, deviceType), CUIClass
