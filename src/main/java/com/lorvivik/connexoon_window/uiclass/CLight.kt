/*
 * Gives the library's Light UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.Light

class CLight(name: String, deviceType: DeviceType) : Light(name, deviceType), CUIClass
