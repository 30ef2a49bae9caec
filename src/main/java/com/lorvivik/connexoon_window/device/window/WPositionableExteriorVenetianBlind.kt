/*
 * Its name and JSONObject constructor let CDeviceFactory build it for
 * PositionableExteriorVenetianBlind.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableExteriorVenetianBlind
import org.json.JSONObject

class WPositionableExteriorVenetianBlind(jsonObject: JSONObject) :
    CPositionableExteriorVenetianBlind(jsonObject)
