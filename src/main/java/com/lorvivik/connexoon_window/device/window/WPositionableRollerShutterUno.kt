/*
 * Its name and JSONObject constructor let CDeviceFactory build it for
 * PositionableRollerShutterUno.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableRollerShutterUno
import org.json.JSONObject

class WPositionableRollerShutterUno(jsonObject: JSONObject) :
    CPositionableRollerShutterUno(jsonObject)
