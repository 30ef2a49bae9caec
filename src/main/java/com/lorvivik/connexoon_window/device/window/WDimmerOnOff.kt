/*
 * Lets CDeviceFactory load CDimmerOnOff reflectively for widget DimmerOnOff.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CDimmerOnOff
import org.json.JSONObject

class WDimmerOnOff(jsonObject: JSONObject) : CDimmerOnOff(jsonObject)
