/*
 * Device action request body that can also carry a video session id, whose field and parameter are
 * marked by an annotation kept at runtime.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

class ApiParamDeviceActionWebRtcVideo : ApiParamDeviceAction {


    @Expose
    @DeviceVideoSessionId
    internal var session_id: String? = null

    /**
     * Leaves session_id null, so only the action is set.
     */
    constructor(action: String) : super(action)

    constructor(action: String, @DeviceVideoSessionId session_id: String?) : super(action) {
        this.action = action
        this.session_id = session_id
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class DeviceVideoSessionId
}
