/*
 * Gives the library's ProtocolGateway UI class the place-filtered CUIClass device lookups.
 */
package com.lorvivik.connexoon_window.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.ProtocolGateway

class CProtocolGateway(name: String, deviceType: DeviceType) : ProtocolGateway(name, deviceType), CUIClass
