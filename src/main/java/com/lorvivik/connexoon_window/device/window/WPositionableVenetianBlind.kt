/*
 * Named so CDeviceFactory finds it for widget PositionableVenetianBlind, passing the JSON on.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableVenetianBlind
import org.json.JSONObject

class WPositionableVenetianBlind(jsonObject: JSONObject) : CPositionableVenetianBlind(jsonObject)
