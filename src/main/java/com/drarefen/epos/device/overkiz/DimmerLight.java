package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DelayCommand;
import com.drarefen.epos.models.Protocol;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.ON_OFF;
import static com.drarefen.epos.device.DeviceCommandUtils.INTENSITY;

/**
 * A dimmable light.
 */
public class DimmerLight extends Device {

    public DimmerLight(JSONObject json) {
        super(json);
    }

    public int getCurrentIntensity() {
        return getIntStateValue(INTENSITY, 0);
    }

    /** The intensity the action sets; 100 for a plain "on", 0 when it sets none. */
    public int getIntensityFromAction(Action action) {
        String intensity = getStateValueFromAction(action, INTENSITY);
        if (intensity == null) {
            return OnOffState.fromValue(getStateValueFromAction(action, ON_OFF)) == OnOffState.ON ? 100 : 0;
        }
        return toInt(intensity, 0);
    }

    public OnOffState getCurrentOnOffState() {
        return OnOffState.fromValue(getStateValue(ON_OFF));
    }

    public OnOffState getOnOffStateFromAction(Action action) {
        return OnOffState.fromValue(getStateValueFromAction(action, ON_OFF));
    }

    /** The timer (seconds) of the action's timed command, 0 when none. */
    public int getTimerForAction(Action action) {
        if (action == null || action.getCommands() == null) {
            return 0;
        }
        for (Command command : action.getCommands()) {
            String name = command.getCommandName();
            int index = "onWithTimer".equals(name) ? 0 : "setIntensityWithTimer".equals(name) ? 1
                    : "setRGBWithTimer".equals(name) ? 3 : -1;
            if (index >= 0 && command.getParameters().size() > index) {
                return toInt(command.getParameters().get(index).getValue(), 0);
            }
        }
        return 0;
    }

    public String applySetIntensity(int intensity, int timer, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForDimmerLightIntensity(intensity, timer, isProtocol(Protocol.ZWAVE), false)), label, false);
    }

    /** As applySetIntensity(intensity, timer, label), then each delayed command once its delay is over. */
    public String applySetIntensity(int intensity, int timer, List<DelayCommand> delayCommands, String label) {
        return applyCommands(Collections.singletonList(
                DeviceCommandUtils.getCommandForDimmerLightIntensity(intensity, timer, isProtocol(Protocol.ZWAVE), false)),
                delayCommands, label);
    }
}
