/*
 * Gives the library's RollerShutter UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.RollerShutter

class CRollerShutter(name: String, deviceType: DeviceType) : RollerShutter(name, deviceType), CUIClass
