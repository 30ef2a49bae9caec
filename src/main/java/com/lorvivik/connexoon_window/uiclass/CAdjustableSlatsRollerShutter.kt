/*
 * Gives the library's AdjustableSlatsRollerShutter UI class the place-filtered device lookups from
 * CUIClass.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.AdjustableSlatsRollerShutter

class CAdjustableSlatsRollerShutter(name: String, deviceType: DeviceType) : AdjustableSlatsRollerShutter(name, deviceType), CUIClass
