/*
 * Lets CDeviceFactory load CContactSensor reflectively for widget ContactSensor.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CContactSensor
import org.json.JSONObject

class WContactSensor(jsonObject: JSONObject) : CContactSensor(jsonObject)
