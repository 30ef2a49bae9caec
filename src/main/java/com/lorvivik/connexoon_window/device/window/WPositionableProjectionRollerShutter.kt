/*
 * Its name and JSONObject constructor let CDeviceFactory build it for widget
 * PositionableProjectionRollerShutter.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableProjectionRollerShutter
import org.json.JSONObject

class WPositionableProjectionRollerShutter(jsonObject: JSONObject) :
    CPositionableProjectionRollerShutter(jsonObject)
