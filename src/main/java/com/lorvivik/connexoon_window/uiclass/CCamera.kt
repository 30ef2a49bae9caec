/*
 * Gives the library's Camera UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.Camera

class CCamera(name: String, deviceType: DeviceType) : Camera(name, deviceType), CUIClass
