/*
 * Sets the intensity of a dimmable light with a timer. Both overloads build the same single
 * command and pass the builder whether the device is on the Z-Wave protocol, with false as the
 * last builder argument.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.DelayCommand;
import com.drarefen.epos.models.Protocol;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A dimmable light.
 */
public class DimmerLight extends AbstractDimmer {

    public DimmerLight(JSONObject json) {
        super(json);
    }

    public String applySetIntensity(int intensity, int timer, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForDimmerLightIntensity(intensity, timer, isProtocol(Protocol.ZWAVE), false)), label, false);
    }

    /** As applySetIntensity(intensity, timer, label), then each delayed command once its delay is over. */
    public String applySetIntensity(int intensity, int timer, List<DelayCommand> delayCommands, String label) {
        // This overload hands delayCommands to the three-argument applyCommands alongside the
        // immediate command and takes no priority flag.
        return applyCommands(Collections.singletonList(
                DeviceCommandUtils.getCommandForDimmerLightIntensity(intensity, timer, isProtocol(Protocol.ZWAVE), false)),
                delayCommands, label);
    }
}
