/*
 * Its name and JSONObject constructor let CDeviceFactory build it reflectively for widget
 * PositionableRollerShutterWithLowSpeedManagement.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableRollerShutterWithLowSpeedManagement
import org.json.JSONObject

class WPositionableRollerShutterWithLowSpeedManagement(jsonObject: JSONObject) :
    CPositionableRollerShutterWithLowSpeedManagement(jsonObject)
