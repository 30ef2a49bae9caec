/*
 * Wraps a library venetian blind so the app can handle closure and slat orientation together.
 * Images are composed from two bitmaps: a closure image with a slat overlay centered on it. Labels
 * combine an open, close or set-at text with an orientation text. Changes from the control view
 * and snapshots of the live state both go through getCommand, which packs both values into one
 * setClosureAndOrientation command. The view's angle and the device's orientation run opposite
 * ways, so update and the image code each apply 100 minus the value.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.PositionableVenetianBlind;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.drarefen.epos.utils.SlateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableVenetianBlindView;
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

public class CPositionableVenetianBlind extends PositionableVenetianBlind implements CDevice, CAmbianceDevice
{
    public CPositionableVenetianBlind(JSONObject j)
    {
        super(j);
    }

    @Override
    public Bitmap createImageToShow()
    {
        // With no action, both closure and orientation are taken from the live state.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        int slate;
        int closure;
        // Both values come from the same source, live state or action, so an image never mixes a
        // live closure with a planned orientation.
        if (action == null)
        {
            slate = getCurrentSlateOrientation();
            closure = getCurrentClosurePosition();
        }
        else
        {
            slate = getSlateOrientationFromAction(action);
            closure = getClosurePositionFromAction(action);
        }
        // The orientation is flipped into an angle, e.g. orientation 30 is drawn as 70. Because
        // update flips the view angle the same way, a view angle of 20 is stored as 80 and drawn
        // back as 20.
        return getImageForPositionableVenetianBlind(this, closure, 100 - slate);
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        // A new view per call, initialized from this device, the action and the steer type.
        PositionableVenetianBlindView view = new PositionableVenetianBlindView(context);
        return view.initializeWithAction(this, action, steerType);
    }
    @Override
    public Action getCurrentAction()
    {
        ArrayList<Command> commands = new ArrayList<>();
        // Uses the same command builder as update, so a captured action restores closure and
        // orientation in one step.
        commands.add(getCommand(getCurrentClosurePosition(), getCurrentSlateOrientation()));
        Action action = new Action(this.getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public int getResourceColorId()
    {
        return LORVIVIK_ORANGE;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource()
    {
        return new DSDefault();
    }

    @Override
    public String getActionName(Action action, boolean withUserName)
    {
        int position = getClosurePositionFromAction(action);
        // Both values are read from the action, so the name shows position and slat orientation.
        int slate = getSlateOrientationFromAction(action);
        String commandLabel = getCommandLabel(position, slate);
        String label = DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
        return label;
    }

    @Override
    public void update(DeviceView deviceView)
    {
        // Cast throws ClassCastException if the view is not the one this device creates.
        PositionableVenetianBlindView view = (PositionableVenetianBlindView) deviceView;

        // Inverted once here, so the label and the command below carry the same orientation value.
        int slate = 100 - view.getAnglePercent();
        // The right-hand position percent from the view is used as the closure.
        String commandLabel = getCommandLabel(view.getPositionPercentRight(), slate);

        String label = DeviceHelper.getLabelForDeviceView(this, commandLabel);
        // One combined command is applied rather than separate closure and orientation commands.
        applyWithCommand(getCommand(view.getPositionPercentRight(), slate), label);
    }

    /**
     * Builds a command with two INTEGER parameters in fixed order, closure first and orientation
     * second, each written as a decimal string, e.g. (40, 25) adds "40" then "25".
     */
    public static Command getCommand(int position, int slate)
    {
        Command command = new Command();
        CommandParameter commandParameterPosition = new CommandParameter();
        command.setCommandName("setClosureAndOrientation");
        commandParameterPosition.setType(CommandParameter.Type.INTEGER);
        commandParameterPosition.setValue(position + "");
        command.addParameter(commandParameterPosition);

        CommandParameter commandParameterSlate = new CommandParameter();
        commandParameterSlate.setType(CommandParameter.Type.INTEGER);
        commandParameterSlate.setValue(slate + "");
        command.addParameter(commandParameterSlate);

        return command;
    }

    /**
     * The variable pos holds the slat value and fills ${angle}. Closure 0 gives the open text, " -
     * ", then the orientation; 100 does the same with the close text. Any other closure gives the
     * set-at text with ${pos} filled, a single space, then the orientation, e.g. (40, 25) gives
     * set-at 40 followed by orientation 25.
     */
    public static String getCommandLabel(int position, int slate)
    {
        String pos = "" + slate;
        String commandLabel;
        if (position == 0)
        {
            commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open) + " - ";
            commandLabel += Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_orientation).replace("${angle}", pos);
            return commandLabel;
        }
        else if (position == 100)
        {
            commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close) + " - ";
            commandLabel += Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_orientation).replace("${angle}", pos);
            return commandLabel;
        }
        commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", position + "");
        commandLabel += " " + Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_orientation).replace("${angle}", pos);
        return commandLabel;
    }

    public static Bitmap getImageForPositionableVenetianBlind(Device device, int positionPercent, int angleSlate)
    {
        // The closure image is named from the default resource name, "_" and the DeviceStateUtils
        // value; the slat image from the "device_state_slate_" prefix and the SlateUtils value.
        String initialName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        String closureValue = DeviceStateUtils.getValueForDeviceStateValue(positionPercent) + "";
        String slateName = SlateUtils.getValueForSlateStateValue(angleSlate) + "";
        int closureResourceId = DeviceImageHelper.getIdentifierForResourceName(initialName + "_" + closureValue);
        int slateResourceId = DeviceImageHelper.getIdentifierForResourceName("device_state_slate_" + slateName);
        // An identifier of 0 means no drawable has that name, so fixed fallback drawables are
        // substituted for each layer.
        if (closureResourceId == 0)
        {
            closureResourceId = R.drawable.device_state_positionableororientablerollershutter_0;
        }
        if (slateResourceId == 0)
        {
            slateResourceId = R.drawable.device_state_slate_0;
        }

        // A mutable copy is needed because Canvas can only draw into a mutable bitmap; the overlay
        // goes onto the copy, leaving the decoded source bitmap unchanged.
        Bitmap closureBm = DeviceImageHelper.getBitmapForResourceId(closureResourceId).copy(DeviceImageHelper.BITMAP_CONFIG, true);
        Bitmap slateBm = DeviceImageHelper.getBitmapForResourceId(slateResourceId);
        Canvas canvas = new Canvas(closureBm);
        // Centers the overlay using integer halves of the size difference, e.g. a 200x200 base
        // with a 100x80 overlay draws it at (50, 60).
        canvas.drawBitmap(slateBm, (closureBm.getWidth() - slateBm.getWidth()) / 2, (closureBm.getHeight() - slateBm.getHeight()) / 2, DeviceImageHelper.mBitmapPaint);
        return closureBm;
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean toSave)
    {
        // No ambiance type yields a default action.
        return null;
    }


    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType)
    {
        // Every action is present for every steer type.
        return true;
    }

    @Override
    public int getWarningTextId()
    {
        // -1 marks the absence of warning text.
        return -1;
    }

    @Override
    public boolean isInCalendarDay()
    {
        // Always usable in calendar days and, below, in action groups.
        return true;
    }

    @Override
    public boolean isInActionGroup()
    {
        return true;
    }
}
