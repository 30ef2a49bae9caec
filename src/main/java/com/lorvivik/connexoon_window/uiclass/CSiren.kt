/*
 * Gives the library's Siren UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.Siren

class CSiren(name: String, deviceType: DeviceType) : Siren(name, deviceType), CUIClass
