/*
 * Its name and JSONObject constructor let CDeviceFactory build it for widget
 * PositionableExteriorVenetianBlindWithWP.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableExteriorVenetianBlindWithWP
import org.json.JSONObject

class WPositionableExteriorVenetianBlindWithWP(jsonObject: JSONObject) :
    CPositionableExteriorVenetianBlindWithWP(jsonObject)
