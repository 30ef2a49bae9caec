package com.drarefen.epos.uiclass.overkiz

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.UiClass

/** The devices of uiClass "Camera". */
open class Camera(name: String, deviceType: DeviceType) : UiClass(name, deviceType)
