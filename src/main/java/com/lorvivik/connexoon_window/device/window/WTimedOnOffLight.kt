/*
 * Window-app device class that hands its JSON straight to CTimedOnOffLight.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CTimedOnOffLight
import org.json.JSONObject

class WTimedOnOffLight(jsonObject: JSONObject) : CTimedOnOffLight(jsonObject)
