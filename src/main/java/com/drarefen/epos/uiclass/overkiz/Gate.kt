package com.drarefen.epos.uiclass.overkiz

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.UiClass

/** The devices of uiClass "Gate". */
open class Gate(name: String, deviceType: DeviceType) : UiClass(name, deviceType)
