/*
 * Adapts the alarm controller to the app's device screens by turning an alarm state into an image,
 * a localized command label and an Action. The state comes from the live status when no action is
 * given, and otherwise from the state carried by the Action. The static getCommandLabel is shared
 * by getActionName and update, so a given state shows the same text in both. A control view edits
 * the state, and update reads that choice back from the view, labels it and stores it with
 * setAlarmState. The alarm can be used in calendar days and action groups, but it offers no
 * ambiance default.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.GaltaLorAlarmController;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.GaltaLorAlarmControllerView;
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

public class CGaltaLorAlarmController extends GaltaLorAlarmController implements CDevice, CAmbianceDevice
{
    public CGaltaLorAlarmController(JSONObject json)
    {
        super(json);
    }

    @Override
    public Bitmap createImageToShow()
    {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        return DeviceImageHelper.getBitmapForResourceId(createImageResForAction(action));
    }

    /**
     * A null action means the current status, which is the createImageToShow path; otherwise the
     * state comes from the action. UNKNOWN shares the DISARMED image, and the default branch only
     * catches enum values not listed here.
     */
    private int createImageResForAction(Action action)
    {
        EPOSDevicesStates.GaltaLorAlarmState state = action == null ? getStatus() : getStatusFromAction(action);
        switch (state)
        {
            case ARMED:
                return R.drawable.device_state_myfoxalarmcontroller_total;
            case PARTIAL:
                return R.drawable.device_state_myfoxalarmcontroller_night;
            case DISARMED:
            case UNKNOWN:
                return R.drawable.device_state_myfoxalarmcontroller_off;
            default:
                return R.drawable.device_unknown;
        }
    }

    @Override
    public int getResourceColorId()
    {
        return CDevice.LORVIVIK_RED;
    }

    @Override
    public String getActionName(Action action, boolean withUserName)
    {
        // The label comes from the state carried by the action, so a state with no case in
        // getCommandLabel gives an empty command text inside the label.
        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(getStatusFromAction(action)), withUserName);
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType)
    {
        // The action's state is read only for the calendar-day and if-then-trigger cases, which
        // accept it only when it is neither DISARMED nor UNKNOWN. For example, an ARMED or PARTIAL
        // action returns true, and a DISARMED action returns false.
        switch (steerType)
        {

            case SteerTypeCalendarDay:
            case SteerTypeIfThenTrigger:
                EPOSDevicesStates.GaltaLorAlarmState actionState = getStatusFromAction(action);
                return actionState != EPOSDevicesStates.GaltaLorAlarmState.DISARMED && actionState != EPOSDevicesStates.GaltaLorAlarmState.UNKNOWN;

            case SteerTypeAlertIntrusion:
            case SteerTypeSerenitySecurityDevice:
            case SteerTypeAlertIntrusionHistory:
                // These three steer types never list the alarm's actions, whatever the action
                // holds. Every steer type not named here lists them all.
                return false;

            default:
                return true;

        }

    }

    @Override
    public Action getCurrentAction()
    {
        EPOSDevicesStates.GaltaLorAlarmState state = getStatus();
        // An unknown status gives no action at all, so callers must handle a null result.
        if (state == EPOSDevicesStates.GaltaLorAlarmState.UNKNOWN)
        {
            return null;
        }
        // The capacity is 1 because at most one command is ever added.
        ArrayList<Command> commands = new ArrayList<>(1);
        switch (state)
        {
            case ARMED:
                commands.add(DeviceCommandUtils.getCommandForArm());
                break;
            case PARTIAL:
                commands.add(DeviceCommandUtils.getCommandForPartial());
                break;
            case DISARMED:
                commands.add(DeviceCommandUtils.getCommandForDisarm());
                break;
            // A state not listed above lands here and adds nothing, so the Action built below then
            // has an empty command list.
            default:
        }
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        return new GaltaLorAlarmControllerView(context).initializeWithAction(this, action, steerType);
    }

    @Override
    public void update(DeviceView deviceView)
    {
        // The view must be a GaltaLorAlarmControllerView; any other DeviceView makes this cast throw
        // ClassCastException.
        GaltaLorAlarmControllerView alarmView = (GaltaLorAlarmControllerView) deviceView;
        // The view's selected state is read once to build the label and again to store it, so the
        // label and the stored state describe the same choice.
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(alarmView.getAlarmState()));
        setAlarmState(alarmView.getAlarmState(), label);
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean addAsRef)
    {
        // No ambiance type has a default action, and addAsRef is ignored.
        return null;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource()
    {
        // A new DSDefault is built on each call, and none is kept on the device.
        return new DSDefault();
    }

    /**
     * Uses the application-wide Connexoon.CONTEXT, so callers need no Context. UNKNOWN and any
     * other unlisted state return an empty string rather than null.
     */
    public static String getCommandLabel(EPOSDevicesStates.GaltaLorAlarmState state)
    {
        switch (state)
        {
            case ARMED:
                return Connexoon.CONTEXT.getString(R.string.vendor_verisure_alarm_alarm_js_commands_total);
            case PARTIAL:
                return Connexoon.CONTEXT.getString(R.string.vendor_verisure_alarm_alarm_js_commands_night);
            case DISARMED:
                return Connexoon.CONTEXT.getString(R.string.vendor_verisure_alarm_alarm_js_commands_off);
            default:
                return "";
        }
    }

    @Override
    public boolean isInCalendarDay()
    {
        // Returning true allows the alarm in calendar-day scheduling.
        return true;
    }

    @Override
    public boolean isInActionGroup()
    {
        return true;
    }

    @Override
    public int getWarningTextId()
    {
        // Returns -1 here rather than a string resource id.
        return -1;
    }
}
