/*
 * Named so CDeviceFactory finds it for widget DimmerColorTemperatureLight, passing the JSON on.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CDimmerColorTemperatureLight
import org.json.JSONObject

class WDimmerColorTemperatureLight(jsonObject: JSONObject) : CDimmerColorTemperatureLight(jsonObject)
