/*
 * Gives the library's TemperatureSensor UI class the place-filtered device lookups from CUIClass.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.TemperatureSensor

class CTemperatureSensor(name: String, deviceType: DeviceType) : TemperatureSensor(name, deviceType), CUIClass
