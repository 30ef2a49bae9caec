package com.drarefen.epos.extension.device

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils

/** Makes the device show itself (it winks or beeps); returns the execution id. */
fun Device.applyIdentify(label: String): String = applyWithCommand(DeviceCommandUtils.getNamedCommand("identify"), label)
