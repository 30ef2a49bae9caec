/*
 * Named so CDeviceFactory finds it for widget PositionableTiltedWindow, passing the JSON on.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableTiltedWindow
import org.json.JSONObject

class WPositionableTiltedWindow(jsonObject: JSONObject) : CPositionableTiltedWindow(jsonObject)
