package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CGaltaLorSecurityCamera
import org.json.JSONObject

/**
 * Found reflectively from widget "GaltaLorSecurityCamera"; keep the name and the JSONObject
 * constructor.
 */
class WGaltaLorSecurityCamera(jsonObject: JSONObject) : CGaltaLorSecurityCamera(jsonObject)
