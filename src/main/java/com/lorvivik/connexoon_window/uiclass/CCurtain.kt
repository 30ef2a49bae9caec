/*
 * Gives the library's Curtain UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.Curtain

class CCurtain(name: String, deviceType: DeviceType) : Curtain(name, deviceType), CUIClass
