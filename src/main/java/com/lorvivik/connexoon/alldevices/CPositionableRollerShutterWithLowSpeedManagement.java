/*
 * Adapts a positionable roller shutter with a low-speed option to the app's device interfaces.
 * Along with the closure position, its view and labels carry a low-speed flag. update reads both
 * from the low-speed view and stores them with a label that gains a discrete suffix when the flag
 * is set, and getActionName rebuilds that label from an action's position and
 * isDiscreteFromAction. Images follow the position alone, with -1 drawn as 50, and
 * getCurrentAction turns the live position into one command whose kind depends on whether it
 * equals 100.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableRollerShutterWithLowSpeedManagement;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableRollerShutterWithLowSpeedManagementView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;

import org.json.JSONObject;

public class CPositionableRollerShutterWithLowSpeedManagement extends PositionableRollerShutterWithLowSpeedManagement implements CDevice, CAmbianceDevice
{
    public CPositionableRollerShutterWithLowSpeedManagement(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public Bitmap createImageToShow()
    {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        // With no action the live closure position is drawn; otherwise the position stored in the
        // action is drawn.
        int currentClosurePosition = (action == null) ? getCurrentClosurePosition() : getClosurePositionFromAction(action);
        return getImageForPosition(this, currentClosurePosition);
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        PositionableRollerShutterWithLowSpeedManagementView positionableRollerShutterViewNew = new PositionableRollerShutterWithLowSpeedManagementView(context);
        // The View returned by initializeWithAction is what callers receive as the control view,
        // and update later casts it back to the low-speed view type.
        return positionableRollerShutterViewNew.initializeWithAction(this, action, steerType);
    }

    @Override
    public Action getCurrentAction()
    {
        // As with the other shutters, an unknown position (-1) yields no action.
        ArrayList<Command> commands = new ArrayList<Command>();
        int position = getCurrentClosurePosition();
        if (position == -1)
        {
            return null;
        }
        Command command = null;
        // Only fully closed (100) uses the closure-and-linear-speed command; every other value
        // uses the closure-or-open/close command.
        if(position == 100)
        {
            command = DeviceCommandUtils.getCommandForClosurePositionAndLinearSpeed(position);
        }
        else
        {
            // For example, 40 and 0 both take this branch.
            command = DeviceCommandUtils.getCommandForClosureOrOpenClose(position);
        }
        commands.add(command);
        // The single command is wrapped in an action addressed to this device's URL.
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public int getResourceColorId() {
        return LORVIVIK_ORANGE;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        return new DSDefault();
    }

    @Override
    public String getActionName(Action action, boolean withUserName)
    {
        int closurePosition = getClosurePositionFromAction(action);
        // The action's discrete flag is passed as the speed indicator, so a stored low-speed
        // action is named with the suffix.
        boolean header = isDiscreteFromAction(action);
        String driverLabel = getCommandLabel(closurePosition, header);
        return DeviceHelper.getLabelForDeviceView(this, driverLabel, withUserName);
    }

    @Override
    public void update(DeviceView deviceView)
    {
        // The cast assumes the low-speed view from getControlViewForAction; other DeviceView types
        // throw ClassCastException.
        PositionableRollerShutterWithLowSpeedManagementView positionableRollerShutterViewNew = (PositionableRollerShutterWithLowSpeedManagementView) deviceView;

        // The same view flag drives both the label suffix and the low-speed setting stored below,
        // so the name matches the stored setting.
        String driverLabel = getCommandLabel(positionableRollerShutterViewNew.getPosition(), positionableRollerShutterViewNew.isLowSpeedActivated());
        String label = DeviceHelper.getLabelForDeviceView(this, driverLabel);

        setClosurePosition(positionableRollerShutterViewNew.getPosition(), positionableRollerShutterViewNew.isLowSpeedActivated(), label);
    }

    /**
     * Builds the base label as the other shutters do: close at 100, open at 0, and otherwise the
     * set-at template with ${pos} replaced. When speedIndicator is true it then appends " - " and
     * the discrete suffix string, so (40, true) yields the set-at text for 40, a dash, and the
     * suffix.
     */
    public static String getCommandLabel(int position, boolean speedIndicator)
    {
        // This empty initial value is always replaced by one of the three branches below.
        String string = "";
        if (position == 100)
        {
            int id = R.string.vendor_common_common_js_commands_motor_close;
            string =  Connexoon.CONTEXT.getResources().getString(id);
        }
        else if (position == 0)
        {
            int id = R.string.vendor_common_common_js_commands_motor_open;
            string =  Connexoon.CONTEXT.getResources().getString(id);
        }
        else
        {
            int id = R.string.vendor_common_common_js_commands_motor_setat;
            String driverLabel =  Connexoon.CONTEXT.getResources().getString(id);
            string = driverLabel.replace("${pos}", "" + position);
        }
        if (speedIndicator)
        {
            int id = R.string.vendor_lorvivik2_rs_rs_js_commands_discretesuffix;
            string = string + " - " + Connexoon.CONTEXT.getResources().getString(id);
        }
        return string;
    }

    public static Bitmap getImageForPosition(Device device, int position)
    {
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        // An unknown position of -1 maps to 50 before DeviceStateUtils converts it for the
        // resource name suffix.
        String targetResourceName = resourceName + "_" + DeviceStateUtils.getValueForDeviceStateValue((position == -1) ? 50 : position);
        return DeviceImageHelper.getBitmapForResourceName(targetResourceName);
    }

    @Override
    public boolean isInCalendarDay()
    {
        return true;
    }

    @Override
    public boolean isInActionGroup()
    {
        return true;
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean isDeviceDefault)
    {
        // Returns null for every ambiance type and default flag.
        return null;
    }

    @Override
    public int getWarningTextId() {
        // Returns -1 rather than a string resource id.
        return -1;
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType) {
        return true;
    }
}
