package com.drarefen.epos.extension.device

import com.drarefen.epos.device.Device

/** A device driven through a micro-module receiver (its controllable name says so). */
fun Device.isMicroModuleControllable(): Boolean = controllable.contains("MicroModule", ignoreCase = true)

/** io:MicroModuleLowBatteryState: a number, above 0 when the battery of the micro-module is low; null when absent. */
fun Device.getMicroModuleLowBatteryState(): String? = getStateValue("io:MicroModuleLowBatteryState")
