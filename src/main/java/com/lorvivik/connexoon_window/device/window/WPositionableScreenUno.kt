/*
 * Named so CDeviceFactory finds it for widget PositionableScreenUno, passing the JSON on.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableScreenUno
import org.json.JSONObject

class WPositionableScreenUno(jsonObject: JSONObject) : CPositionableScreenUno(jsonObject)
