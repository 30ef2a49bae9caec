package com.drarefen.epos.uiclass.overkiz

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.UiClass

/** The devices of uiClass "Light". */
open class Light(name: String, deviceType: DeviceType) : UiClass(name, deviceType)
