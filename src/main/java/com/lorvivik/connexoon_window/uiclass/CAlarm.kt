/*
 * Gives the library's Alarm UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.Alarm

class CAlarm(name: String, deviceType: DeviceType) : Alarm(name, deviceType), CUIClass
