/*
 * Wraps a two-part roller shutter device model, with an upper and a lower section each positioned
 * from 0 to 100, for the app's views. Images and labels come from the pair of positions. These are
 * read from the live state, or from an Action when one is supplied. When the control view changes,
 * update() sends both positions in one setUpperAndLowerPosition call, together with a label built
 * from the same two values.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableDualRollerShutter;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableDualRollerShutterView;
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
import java.util.List;

import org.json.JSONObject;

public class CPositionableDualRollerShutter extends PositionableDualRollerShutter implements CDevice, CAmbianceDevice {

    public CPositionableDualRollerShutter(JSONObject i_JSONObject) {
        super(i_JSONObject);
    }

    @Override
    public Bitmap createImageToShow() {
        // Passing null makes createImageToShowForAction read the live upper and lower positions.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action i_Action) {
        int upperPosition;
        int downPosition;
        // Without an action, both positions are the device's current values. With an action, both
        // are read from its commands.
        if (i_Action == null) {
            upperPosition = getCurrentUpperPosition();
            downPosition = getCurrentLowerPosition();
        } else {
            upperPosition = getUpperPositionFromAction(i_Action);
            downPosition = getLowerPositionFromAction(i_Action);
        }
        return getImageForDualRollerShutter(this, upperPosition, downPosition);
    }

    @Override
    public View getControlViewForAction(Context i_Context, Action i_Action, SteerType steerType) {
        return new PositionableDualRollerShutterView(i_Context).initializeWithAction(this, i_Action, steerType);
    }

    @Override
    public Action getCurrentAction() {
        List<Command> commands = new ArrayList<>();
        Command command = new Command();
        // The command carries the live upper and lower positions, so the resulting Action restores
        // the shutter as it is now.
        command = DeviceCommandUtils.getCommandForUpperAndLowerPosition(getCurrentUpperPosition(), getCurrentLowerPosition());

        commands.add(command);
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
    public String getActionName(Action action, boolean withUserName) {
        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(getUpperPositionFromAction(action), getLowerPositionFromAction(action)), withUserName);
    }

    @Override
    public void update(DeviceView i_DeviceView) {
        PositionableDualRollerShutterView psv = (PositionableDualRollerShutterView) i_DeviceView;
        // The view's top value is the upper position and its bottom value is the lower one,
        // matching the order getCommandLabel and setUpperAndLowerPosition expect.
        String commandLabel = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(psv.getPositionTop(), psv.getPositionBottom()));
        setUpperAndLowerPosition(psv.getPositionTop(), psv.getPositionBottom(), commandLabel);
    }

    public static String getCommandLabel(int topPos, int bottomPos) {

        // The checks run in order, so the two matching ends, both 0 or both 100, are caught before
        // the single-position cases.
        if (topPos == 0 && bottomPos == 0) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
        }
        if (topPos == 100 && bottomPos == 100) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
        }
        if (topPos == 100 && bottomPos != 100) {
            // With the top at 100 and the bottom elsewhere, the two halves are each
            // integer-divided and then summed. For example, top 100 and bottom 41 give 50 + 20,
            // shown as 70.
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + (topPos / 2 + bottomPos / 2));
        } else if (bottomPos == 0 && topPos != 100) {
            // Reached only when the top is not 100 and the bottom is 0. For example, top 60 and
            // bottom 0 give 30.
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + (topPos / 2));
        } else {
            // Any other pair is shown with both values, replacing the ${top} and ${bottom}
            // placeholders separately.
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik2_rs_rs_js_commands_settopbottomat).replace("${top}", "" + topPos).replace("${bottom}", "" + bottomPos);
        }
    }

    public static Bitmap getImageForDualRollerShutter(Device i_Device, int top, int bottom) {
        String deviceDefaultResourceName = DeviceImageHelper.getDeviceDefaultResourceName(i_Device);
        int closureTop = getValueForDualRollershutterClosure(top);
        int closureBottom = getValueForDualRollershutterClosure(bottom);
        // For example, top 30 and bottom 100 map to 50 and 100, so the name ends in "_50_100".
        String imageName = deviceDefaultResourceName + "_" + closureTop + "_" + closureBottom;
        return DeviceImageHelper.getBitmapForResourceName(imageName);
    }

    private static int getValueForDualRollershutterClosure(int i_ClosureValue) {
        // Reduces a position to one of three image steps. Values at or below 0 give 0, values at
        // or above 99 give 100, and everything from 1 to 98 gives 50. So 99 already counts as
        // fully closed.
        return ((i_ClosureValue <= 0 || i_ClosureValue >= 99)) ? i_ClosureValue < 1 ? 0 : 100 : 50;
    }

    @Override
    public int getWarningTextId() {
        return -1;
    }

    @Override
    public boolean isActionPresentForSteerType(Action i_Action, SteerType i_SteerType) {
        return true;
    }

    @Override
    public boolean isInCalendarDay() {
        return true;
    }

    @Override
    public boolean isInActionGroup() {
        return true;
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean isAmbiance) {
        return null;
    }

}
