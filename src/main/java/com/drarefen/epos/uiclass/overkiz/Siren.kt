package com.drarefen.epos.uiclass.overkiz

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.UiClass

/** The devices of uiClass "Siren". */
open class Siren(name: String, deviceType: DeviceType) : UiClass(name, deviceType)
