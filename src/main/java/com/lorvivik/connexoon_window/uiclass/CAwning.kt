/*
 * Gives the library's Awning UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.Awning

class CAwning(name: String, deviceType: DeviceType) : Awning(name, deviceType), CUIClass
