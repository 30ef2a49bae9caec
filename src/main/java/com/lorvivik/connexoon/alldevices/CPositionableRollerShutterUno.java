/*
 * Adapts the Uno variant of a positionable roller shutter to the app's device interfaces, sharing
 * the slider view and labels of the standard shutter but differing in two places. Its live image
 * is a fixed up/down shutter drawable with no position, while images for an action are looked up
 * by position under a hard-coded positionable shutter resource name. Its current action comes from
 * the target closure state rather than the current position, clamped to 0–100 before it becomes a
 * command. update writes a position chosen in the slider view back as a labelled closure command.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableRollerShutterUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableRollerShutterViewNew;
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

public class CPositionableRollerShutterUno extends PositionableRollerShutterUno implements CDevice, CAmbianceDevice
{
    public CPositionableRollerShutterUno(JSONObject jsonObject) {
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
        // The live state image does not depend on any position: with no action it is always the
        // fixed up/down shutter drawable.
        if (action == null)
        {
            return DeviceImageHelper.getBitmapForResourceId(R.drawable.device_state_updownrollershutter);
        }
        else
        {
            int currentClosurePosition = getClosurePositionFromAction(action);
            // Action previews use a fixed base name rather than the device's default resource
            // name, so the image set does not follow the device's own naming.
            return getImageForPosition("device_state_positionablerollershutter", currentClosurePosition);
        }
    }

    /**
     * Builds the resource name as the base, an underscore and the mapped position, turning -1 into
     * 50 first. For example, the positionable shutter base with 30 looks up that base followed by
     * "_" and DeviceStateUtils' value for 30.
     */
    public static Bitmap getImageForPosition(String resourceName, int position)
    {
        String targetResourceName = resourceName + "_" + DeviceStateUtils.getValueForDeviceStateValue((position == -1) ? 50 : position);
        return DeviceImageHelper.getBitmapForResourceName(targetResourceName);
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        PositionableRollerShutterViewNew positionableRollerShutterViewNew = new PositionableRollerShutterViewNew(context);
        positionableRollerShutterViewNew.initializeWithAction(this, action, steerType);
        return positionableRollerShutterViewNew;
    }

    @Override
    public Action getCurrentAction()
    {
        // The target closure state drives the action, not the current position, and -1 yields
        // null.
        if (getTargetClosureState() == -1) return null;

        ArrayList<com.drarefen.epos.models.Command> commands = new ArrayList<com.drarefen.epos.models.Command>();
        int currentClosurePosition = getTargetClosureState();
        // Out-of-range values are clamped, so 120 becomes 100 and -5 becomes 0, and the command
        // always carries a value within 0–100.
        if (currentClosurePosition < 0) currentClosurePosition = 0;
        if (currentClosurePosition > 100) currentClosurePosition = 100;
        commands.add(DeviceCommandUtils.getCommandForClosureOrUpDownPosition(currentClosurePosition));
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
        String driverLabel = getCommandLabel(closurePosition);
        return DeviceHelper.getLabelForDeviceView(this, driverLabel, withUserName);
    }

    @Override
    public void update(DeviceView deviceView)
    {
        // The cast assumes the view was created by getControlViewForAction; any other DeviceView
        // throws ClassCastException.
        PositionableRollerShutterViewNew positionableRollerShutterViewNew = (PositionableRollerShutterViewNew) deviceView;

        int position = positionableRollerShutterViewNew.getPosition();
        String driverLabel = getCommandLabel(position);
        String label = DeviceHelper.getLabelForDeviceView(this, driverLabel);

        // The view's position is stored together with the label built from that same position.
        setClosurePosition(positionableRollerShutterViewNew.getPosition(), label);
    }

    /**
     * 100 and 0 map to the fixed close and open strings. Any other value replaces ${pos} in the
     * set-at template, so 35 yields the template with 35. This depends on the static application
     * context being set.
     */
    public static String getCommandLabel(int position)
    {
        if (position == 100)
        {
            int id = R.string.vendor_common_common_js_commands_motor_close;
            return Connexoon.CONTEXT.getResources().getString(id);
        }
        else if (position == 0)
        {
            int id = R.string.vendor_common_common_js_commands_motor_open;
            return Connexoon.CONTEXT.getResources().getString(id);

        }
        else
        {
            int id = R.string.vendor_common_common_js_commands_motor_setat;
            String driverLabel = Connexoon.CONTEXT.getResources().getString(id);
            return driverLabel.replace("${pos}", "" + position);
        }
    }

    /**
     * Applies the same naming rule as the String overload, but takes the base name from the
     * device's default resource name.
     */
    public static Bitmap getImageForPosition(Device device, int position)
    {
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        String targetResourceName = resourceName + "_" + DeviceStateUtils.getValueForDeviceStateValue((position == -1) ? 50 : position);
        return DeviceImageHelper.getBitmapForResourceName(targetResourceName);
    }

    @Override
    public int getWarningTextId() {
        // Returns -1 rather than a string resource id.
        return -1;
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
    public boolean isActionPresentForSteerType(Action action, SteerType steerType) {
        return true;
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean isDeviceDefault)
    {
        // Returns null for every ambiance type and default flag.
        return null;
    }
}
