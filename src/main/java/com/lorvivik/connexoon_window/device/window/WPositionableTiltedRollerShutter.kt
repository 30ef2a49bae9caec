/*
 * Its name and JSONObject constructor let CDeviceFactory build it for
 * PositionableTiltedRollerShutter.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableTiltedRollerShutter
import org.json.JSONObject

class WPositionableTiltedRollerShutter(jsonObject: JSONObject) :
    CPositionableTiltedRollerShutter(jsonObject)
