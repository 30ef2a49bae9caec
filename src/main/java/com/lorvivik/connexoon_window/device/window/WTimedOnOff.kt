/*
 * Window-app device class that hands its JSON straight to CTimedOnOff.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CTimedOnOff
import org.json.JSONObject

class WTimedOnOff(jsonObject: JSONObject) : CTimedOnOff(jsonObject)
