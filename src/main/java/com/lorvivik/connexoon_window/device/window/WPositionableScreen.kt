/*
 * CDeviceFactory loads it for PositionableScreen and the three swapped Sunea 40 widgets.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableScreen
import org.json.JSONObject

class WPositionableScreen(jsonObject: JSONObject) : CPositionableScreen(jsonObject)
