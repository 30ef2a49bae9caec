/*
 * Named so CDeviceFactory finds it for widget DimmerHueSaturationLight, passing the JSON on.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CDimmerHueSaturationLight
import org.json.JSONObject

class WDimmerHueSaturationLight(jsonObject: JSONObject) : CDimmerHueSaturationLight(jsonObject)
