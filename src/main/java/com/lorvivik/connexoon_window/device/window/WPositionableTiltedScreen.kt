/*
 * Named so CDeviceFactory finds it for widget PositionableTiltedScreen, passing the JSON on.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableTiltedScreen
import org.json.JSONObject

class WPositionableTiltedScreen(jsonObject: JSONObject) : CPositionableTiltedScreen(jsonObject)
