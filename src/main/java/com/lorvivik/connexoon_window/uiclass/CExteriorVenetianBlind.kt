/*
 * Gives the library's ExteriorVenetianBlind UI class the place-filtered device lookups from
 * CUIClass.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.ExteriorVenetianBlind

class CExteriorVenetianBlind(name: String, deviceType: DeviceType) : ExteriorVenetianBlind(name, deviceType), CUIClass
