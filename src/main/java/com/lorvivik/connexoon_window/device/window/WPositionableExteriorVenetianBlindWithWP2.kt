/*
 * Its name and JSONObject constructor let CDeviceFactory build it for widget
 * PositionableExteriorVenetianBlindWithWP2.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableExteriorVenetianBlindWithWP2
import org.json.JSONObject

class WPositionableExteriorVenetianBlindWithWP2(jsonObject: JSONObject) :
    CPositionableExteriorVenetianBlindWithWP2(jsonObject)
