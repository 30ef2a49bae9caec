/*
 * Its name and JSONObject constructor let CDeviceFactory build it for widget
 * PositionableOrOrientableRollerShutter.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableOrOrientableRollerShutter
import org.json.JSONObject

class WPositionableOrOrientableRollerShutter(jsonObject: JSONObject) :
    CPositionableOrOrientableRollerShutter(jsonObject)
