/*
 * Gives the library's Screen UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.Screen

class CScreen(name: String, deviceType: DeviceType) : Screen(name, deviceType), CUIClass
