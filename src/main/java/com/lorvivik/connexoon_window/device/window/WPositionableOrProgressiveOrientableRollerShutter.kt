/*
 * Its name and JSONObject constructor let CDeviceFactory build it reflectively for widget
 * PositionableOrProgressiveOrientableRollerShutter.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableOrProgressiveOrientableRollerShutter
import org.json.JSONObject

class WPositionableOrProgressiveOrientableRollerShutter(jsonObject: JSONObject) :
    CPositionableOrProgressiveOrientableRollerShutter(jsonObject)
