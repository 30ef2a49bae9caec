/*
 * Lets CDeviceFactory load CCurtainTrackUno reflectively for widget CurtainTrackUno.
 */
package com.lorvivik.connexoon_window.device.window

import com.lorvivik.connexoon.alldevices.CCurtainTrackUno
import org.json.JSONObject

class WCurtainTrackUno(jsonObject: JSONObject) : CCurtainTrackUno(jsonObject)
