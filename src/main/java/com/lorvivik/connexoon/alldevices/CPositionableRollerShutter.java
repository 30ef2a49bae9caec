/*
 * Adapts a positionable roller shutter, built from a JSON object, to the app's device interfaces.
 * It picks a state image for a closure position, builds the slider control view, turns the live
 * position into an action, and writes a position chosen in the view back as a labelled closure
 * command. Images and labels both work from a 0–100 closure position, with 100 labelled as close,
 * 0 as open and -1 treated as unknown. update expects the view type that getControlViewForAction
 * creates.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableRollerShutter;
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

public class CPositionableRollerShutter extends PositionableRollerShutter implements CDevice, CAmbianceDevice
{
    public CPositionableRollerShutter(JSONObject jsonObject) {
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
        // With no action the live closure position is drawn; otherwise the position carried by the
        // action is drawn, so previews of stored actions show their target rather than the present
        // state.
        int currentClosurePosition = (action == null) ? getCurrentClosurePosition() : getClosurePositionFromAction(action);
        return getImageForPosition(this, currentClosurePosition);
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
        // An unknown position of -1 yields no action, so callers must handle null.
        if (getCurrentClosurePosition() == -1) return null;

        ArrayList<com.drarefen.epos.models.Command> commands = new ArrayList<com.drarefen.epos.models.Command>();
        // The action holds a single command built from the live position, for example 40, and
        // targets this device through its URL.
        commands.add(DeviceCommandUtils.getCommandForClosureOrUpDownPosition(getCurrentClosurePosition()));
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

        // The view's position is stored together with the label built from that same position
        // above.
        setClosurePosition(positionableRollerShutterViewNew.getPosition(), label);
    }

    /**
     * Maps a closure position to display text. 100 and 0 get the fixed close and open strings, and
     * any other value fills the ${pos} placeholder of the set-at template, so 35 yields that
     * template with 35 inserted. Resources are read through the static application context, which
     * must already be set.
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

    public static Bitmap getImageForPosition(Device device, int position)
    {
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        // An unknown position of -1 is drawn as 50, the middle of the range. The value is mapped
        // by DeviceStateUtils and appended after an underscore to the device's default resource
        // name.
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
