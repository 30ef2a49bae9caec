/*
 * Lets CDeviceFactory load CTemperatureSensor reflectively for widget TemperatureSensor.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CTemperatureSensor
import org.json.JSONObject

class WTemperatureSensor(jsonObject: JSONObject) : CTemperatureSensor(jsonObject)
