/*
 * Named so CDeviceFactory finds it for widget PositionableWindowUno, passing the JSON on.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableWindowUno
import org.json.JSONObject

class WPositionableWindowUno(jsonObject: JSONObject) : CPositionableWindowUno(jsonObject)
