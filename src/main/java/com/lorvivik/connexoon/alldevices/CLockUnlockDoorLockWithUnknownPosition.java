/*
 * Adapts a door lock whose position may be unknown to the app's device interfaces. It combines a
 * lock state and an open/close state, taken from the live device or from an Action, into one
 * image, and turns the lock state into a label and a command. The control view sends a choice back
 * through update, which calls lock or unlock. Both getCurrentAction and update act only on LOCKED
 * and UNLOCKED, so an unknown lock state yields no action and sends nothing.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.LockUnlockDoorLockWithUnknownPosition;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.LockUnlockDoorLockWithUnknownPositionView;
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

public class CLockUnlockDoorLockWithUnknownPosition extends LockUnlockDoorLockWithUnknownPosition implements CDevice, CAmbianceDevice
{
    public CLockUnlockDoorLockWithUnknownPosition(JSONObject json)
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
        // Both states come from the same source: the live device when action is null, otherwise
        // the action. This keeps the door and lock parts of the image consistent.
        EPOSDevicesStates.LockStates currentLockState = action == null ? getCurrentLockState() : getLockStateFromAction(action);
        EPOSDevicesStates.OpenCloseStates currentOpenCloseState = action == null ? getCurrentOpenCloseState()
                : getOpenCloseStateFromAction(action);
        return getImageForLockUnlockDoorLockWithUnknownPosition(this, currentLockState, currentOpenCloseState);
    }

    /**
     * View
     */
    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        return new LockUnlockDoorLockWithUnknownPositionView(context).initializeWithAction(this, action, steerType);
    }

    @Override
    public int getResourceColorId()
    {
        return LORVIVIK_RED;
    }

    /**
     * Builds a one-command action that restores the current lock state.
     */
    @Override
    public Action getCurrentAction()
    {
        ArrayList<Command> commands = new ArrayList<>();
        Command command = null;

        EPOSDevicesStates.LockStates lockState = getCurrentLockState();
        // Only LOCKED and UNLOCKED map to a command; UNKNOWN or any other state leaves command
        // null.
        switch (lockState)
        {
            case LOCKED:
                command = DeviceCommandUtils.getCommandForLock();
                break;
            case UNLOCKED:
                command = DeviceCommandUtils.getCommandForUnlock();
                break;
        }

        // No command means no action, so callers get null when the lock state is not known.
        if (command == null)
            return null;

        commands.add(command);
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource()
    {
        return new DSDefault();
    }

    @Override
    public String getActionName(Action action, boolean withUserName)
    {
        EPOSDevicesStates.LockStates lockState = getLockStateFromAction(action);

        String label = getCommandLabel(lockState);

        return DeviceHelper.getLabelForDeviceView(this, label, withUserName);
    }

    @Override
    public void update(DeviceView deviceView)
    {
        LockUnlockDoorLockWithUnknownPositionView lockView = (LockUnlockDoorLockWithUnknownPositionView) deviceView;
        // The label is computed before the state is checked, so a state that is neither LOCKED nor
        // UNLOCKED builds a label from "" and then sends nothing.
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(lockView.getState()));

        if (lockView.getState() == EPOSDevicesStates.LockStates.LOCKED)
            lock(label);

        else if (lockView.getState() == EPOSDevicesStates.LockStates.UNLOCKED)
            unlock(label);
    }

    /**
     * LOCKED and UNLOCKED give their resource strings; any other state gives an empty string
     * rather than null.
     */
    public static String getCommandLabel(EPOSDevicesStates.LockStates lockState)
    {
        return lockState == EPOSDevicesStates.LockStates.LOCKED ? Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik_io_lock_doorlock_js_commands_lock) :
                lockState == EPOSDevicesStates.LockStates.UNLOCKED ? Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik_io_lock_doorlock_js_commands_unlock) : "";
    }

    /**
     * Builds the drawable name as default name plus a suffix. An OPEN door always gives
     * "_dooropen" whatever the lock state. Otherwise UNKNOWN adds "_unknown", LOCKED adds
     * "_closed" and UNLOCKED adds "_opened".
     */
    public static Bitmap getImageForLockUnlockDoorLockWithUnknownPosition(Device device, EPOSDevicesStates.LockStates lockState, EPOSDevicesStates.OpenCloseStates openCloseState)
    {
        // Get the base name of the resource
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);

        // The door state is checked first, so an open door that is reported as locked still shows
        // the open-door image.
        if (openCloseState == EPOSDevicesStates.OpenCloseStates.OPEN)
            resourceName += "_dooropen";
        else
        {
            // State
            switch (lockState)
            {
                case UNKNOWN:
                    resourceName += "_unknown";
                    break;
                case LOCKED:
                    resourceName += "_closed";
                    break;
                case UNLOCKED:
                    resourceName += "_opened";
                    break;
            }
        }

        // Return the bitmap
        return DeviceImageHelper.getBitmapForResourceName(resourceName);
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType mode, boolean isBooted)
    {
        // No default ambiance action is defined, so null is returned for every mode.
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
