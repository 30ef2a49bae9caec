/*
 * Gives the library's DoorLock UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.DoorLock

class CDoorLock(name: String, deviceType: DeviceType) : DoorLock(name, deviceType), CUIClass
