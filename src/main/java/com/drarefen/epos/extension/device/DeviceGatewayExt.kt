package com.drarefen.epos.extension.device

import com.drarefen.epos.device.Device

/** The gateway id of the device URL (`io://1234-5678/123` gives "1234-5678"). */
fun Device.getDeviceGateway(): String = deviceUrl.substringAfter("://").substringBefore('/')
