/*
 * Named so CDeviceFactory finds it for widget PositionableRollerShutter, passing the JSON on.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CPositionableRollerShutter
import org.json.JSONObject

class WPositionableRollerShutter(jsonObject: JSONObject) : CPositionableRollerShutter(jsonObject)
