/*
 * Lets CDeviceFactory load CPositionableWindow reflectively for widget PositionableWindow.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableWindow
import org.json.JSONObject

class WPositionableWindow(jsonObject: JSONObject) : CPositionableWindow(jsonObject)
