/*
 * Its name and JSONObject constructor let CDeviceFactory build it for
 * PositionableDualRollerShutter.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableDualRollerShutter
import org.json.JSONObject

class WPositionableDualRollerShutter(jsonObject: JSONObject) :
    CPositionableDualRollerShutter(jsonObject)
