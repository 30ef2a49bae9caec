/*
 * Gives the library's ExteriorScreen UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.ExteriorScreen

class CExteriorScreen(name: String, deviceType: DeviceType) : ExteriorScreen(name, deviceType), CUIClass
