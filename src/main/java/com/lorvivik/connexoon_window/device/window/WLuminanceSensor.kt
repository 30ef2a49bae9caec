/*
 * Lets CDeviceFactory load CLuminanceSensor reflectively for widget LuminanceSensor.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CLuminanceSensor
import org.json.JSONObject

class WLuminanceSensor(jsonObject: JSONObject) : CLuminanceSensor(jsonObject)
