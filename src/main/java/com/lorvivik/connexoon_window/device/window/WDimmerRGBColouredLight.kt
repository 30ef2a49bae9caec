/*
 * Named so CDeviceFactory finds it for widget DimmerRGBColouredLight, passing the JSON on.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CDimmerRGBColouredLight
import org.json.JSONObject

class WDimmerRGBColouredLight(jsonObject: JSONObject) : CDimmerRGBColouredLight(jsonObject)
