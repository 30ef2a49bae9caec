/*
 * Gives the library's LightSensor UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.LightSensor

class CLightSensor(name: String, deviceType: DeviceType) : LightSensor(name, deviceType), CUIClass
