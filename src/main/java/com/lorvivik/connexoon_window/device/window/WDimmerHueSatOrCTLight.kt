/*
 * Named so CDeviceFactory finds it for widget DimmerHueSatOrCTLight, passing the JSON on.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CDimmerHueSatOrCTLight
import org.json.JSONObject

class WDimmerHueSatOrCTLight(jsonObject: JSONObject) : CDimmerHueSatOrCTLight(jsonObject)
