/*
 * Gives the library's ContactSensor UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.ContactSensor

class CContactSensor(name: String, deviceType: DeviceType) : ContactSensor(name, deviceType), CUIClass
