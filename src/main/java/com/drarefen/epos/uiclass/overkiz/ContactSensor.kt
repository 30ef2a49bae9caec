package com.drarefen.epos.uiclass.overkiz

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.UiClass

/** The devices of uiClass "ContactSensor". */
open class ContactSensor(name: String, deviceType: DeviceType) : UiClass(name, deviceType)
