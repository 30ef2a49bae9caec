/*
 * Adapts a drop-arm awning device to the app's device interfaces by turning a closure position
 * into an image, a text label, a control view and a command. The position comes from the live
 * device or is read from a stored Action. The control view works the other way: update reads the
 * position chosen in the view and sends it with setClosurePosition. getImageForPosition and
 * getCommandLabel are static, so a position can be drawn or labelled without an instance. When
 * Connexoon.APP_TYPE is WINDOW, both the image and the colour switch to orange.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.DropArmAwning;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.DropArmAwningView;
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

public class CDropArmAwning extends DropArmAwning implements CDevice, CAmbianceDevice
{
    public CDropArmAwning(JSONObject json)
    {
        super(json);
    }

    /**
     * Bitmap
     */
    @Override
    public Bitmap createImageToShow()
    {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action)
    {

        // A null action means "show the device as it is now", so the live closure position is
        // used; otherwise the position stored in the action is drawn.
        int currentPosition = action == null ? getCurrentClosurePosition() : getClosurePositionFromAction(action);

        return getImageForPosition(this, currentPosition);
    }

    /**
     * Builds the drawable name as default name, then "_orange" in WINDOW mode, then "_" and the
     * state value for the position, and loads that bitmap.
     */
    public static Bitmap getImageForPosition(Device device, int pos)
    {
        // Get the base name of the resource
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);

        // Orange
        if (Connexoon.APP_TYPE == Connexoon.Type.WINDOW)
            resourceName += "_orange";

        // State
        if (pos == -1)
            pos = 50;

        resourceName += "_" + DeviceStateUtils.getValueForDeviceStateValue(pos);

        // Return the bitmap
        return DeviceImageHelper.getBitmapForResourceName(resourceName);
    }

    /**
     * View
     */
    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        return new DropArmAwningView(context)
                .setOrangeMode(Connexoon.APP_TYPE == Connexoon.Type.WINDOW)
                .initializeWithAction(this, action, steerType);
    }

    @Override
    public Action getCurrentAction()
    {
        // With a position of -1 there is no action to offer, so callers must handle null.
        if (getCurrentClosurePosition() == -1)
            return null;

        ArrayList<Command> commands = new ArrayList<>();
        // A single command built from the current position; the action targets this device's URL.
        commands.add(DeviceCommandUtils.getCommandForClosureOrOpenClose(getCurrentClosurePosition()));
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public int getResourceColorId()
    {
        return Connexoon.APP_TYPE == Connexoon.Type.WINDOW ? LORVIVIK_ORANGE : LORVIVIK_GREEN;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource()
    {
        return new DSDefault();
    }

    @Override
    public String getActionName(Action action, boolean withUserName)
    {
        // On recupere l'etat du store dans l'action
        int closurePosition = getClosurePositionFromAction(action);

        String label = getCommandLabel(closurePosition);

        return DeviceHelper.getLabelForDeviceView(this, label, withUserName);
    }

    @Override
    public void update(DeviceView deviceView)
    {
        // The cast assumes the view was built by getControlViewForAction; any other DeviceView
        // throws ClassCastException.
        DropArmAwningView deployZipView = (DropArmAwningView) deviceView;
        // The label is built from the same view position that is sent on the next line, so name
        // and command agree.
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(deployZipView.getPosition()));

        setClosurePosition(deployZipView.getPosition(), label);
    }

    /**
     * Maps a position to display text: 100 gives the deploy string, 0 the undeploy string, and any
     * other value fills the "${pos}" placeholder of the setat string, so 40 replaces "${pos}" with
     * "40".
     */
    public static String getCommandLabel(int closurePosition)
    {
        // 100 = deploy
        if (closurePosition == 100)
        {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_deploy);
        }

        // 0 = undeploy
        else if (closurePosition == 0)
        {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_undeploy);
        }

        // setat
        else
        {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat)
                    .replace("${pos}", closurePosition + "");
        }
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType mode, boolean isBooted)
    {
        // Returns null: no default ambiance action is defined for this device.
        return null;
    }

    @Override
    public boolean isInActionGroup()
    {
        return true;
    }

    @Override
    public boolean isInCalendarDay()
    {
        return true;
    }

    @Override
    public int getWarningTextId()
    {
        return -1;
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType)
    {

        return true;
    }

}
