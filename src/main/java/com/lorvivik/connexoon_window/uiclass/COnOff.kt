/*
 * Gives the library's OnOff UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.OnOff

class COnOff(name: String, deviceType: DeviceType) : OnOff(name, deviceType), CUIClass
