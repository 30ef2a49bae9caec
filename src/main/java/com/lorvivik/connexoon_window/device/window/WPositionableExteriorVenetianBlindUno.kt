/*
 * Its name and JSONObject constructor let CDeviceFactory build it for widget
 * PositionableExteriorVenetianBlindUno.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableExteriorVenetianBlindUno
import org.json.JSONObject

class WPositionableExteriorVenetianBlindUno(jsonObject: JSONObject) :
    CPositionableExteriorVenetianBlindUno(jsonObject)
