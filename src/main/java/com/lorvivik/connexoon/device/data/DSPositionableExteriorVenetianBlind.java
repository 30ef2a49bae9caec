/*
 * Reports any local-user lock on this blind with the generic local-user text and leaves every
 * other lock origin to DSDefault.
 */
package com.lorvivik.connexoon.device.data;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.lorvivik.connexoon.ConnexoonCompatabilityHelper;
import com.lorvivik.connexoon.R;

public class DSPositionableExteriorVenetianBlind extends DSDefault {

    @Override
    public String getSteerAlertMessage(Device deviceToUpdate) {

        EPOSDevicesStates.LockOrigin lockOrigin = deviceToUpdate.getLockOrigin();
        String message = "";

        // error device
        if (lockOrigin == EPOSDevicesStates.LockOrigin.LockOriginLocalUser) {
            message = ConnexoonCompatabilityHelper
                    .getCompatibleString(R.string.core_errors_js_protocolerrors_priority_lock__local_user);
        } else {
            message = super.getSteerAlertMessage(deviceToUpdate);
        }

        return message;
    }
}
