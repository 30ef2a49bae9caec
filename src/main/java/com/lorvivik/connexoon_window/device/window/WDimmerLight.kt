/*
 * Lets CDeviceFactory load CDimmerLight reflectively for widget DimmerLight.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CDimmerLight
import org.json.JSONObject

class WDimmerLight(jsonObject: JSONObject) : CDimmerLight(jsonObject)
