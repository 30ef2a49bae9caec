/*
 * Gives the library's VenetianBlind UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.VenetianBlind

class CVenetianBlind(name: String, deviceType: DeviceType) : VenetianBlind(name, deviceType), CUIClass
