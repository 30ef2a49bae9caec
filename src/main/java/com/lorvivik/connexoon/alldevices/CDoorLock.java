/*
 * Adapts a door lock to the app's device interfaces, handling two kinds of device by protocol.
 * OPENDOORS locks are read and driven through lock states (LOCKED, UNLOCKED); other locks are read
 * and driven through door positions held as portal states (CLOSE, OPEN). The image, label,
 * current-action and update paths each first check isProtocol(Protocol.OPENDOORS), then use the
 * matching state source and command pair. The static helpers translate either state type into a
 * lock or unlock label, an image name or an image resource id, and getEquivalentPortalStates folds
 * both into portal states.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.DoorLock;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.Protocol;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.DoorLockView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDoorLock;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;

import org.json.JSONObject;

public class CDoorLock extends DoorLock implements CDevice, CAmbianceDevice {

    /**
     * Constructor
     *
     * @param jsonObject JSONObject
     */
    public CDoorLock(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        if (isProtocol(Protocol.OPENDOORS)) {
            // OPENDOORS images come from a resource id built by getImageResForLockStates, which is
            // then loaded as a bitmap. Other locks build a bitmap by name from the door position.
            return DeviceImageHelper.getBitmap(getImageResForLockStates(this, action == null ? getCurrentLockState()
                    : getLockStateFromAction(action)));
        } else {
            return getImageForPortalStates(this, action == null ? getCurrentDoorLockPosition()
                    : getDoorLockStateFromAction(action));
        }
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        // The view is created in code rather than inflated from a layout, and initializeWithAction
        // sets it up for the action and steer type.
        return new DoorLockView(context).initializeWithAction(this, action, steerType);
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
    public boolean isActionPresentForSteerType(Action action, SteerType steerType) {
        return true;
    }

    @Override
    public Action getCurrentAction() {
        Command command = null;
        if (isProtocol(Protocol.OPENDOORS)) {
            // Only LOCKED/UNLOCKED for OPENDOORS, or CLOSE/OPEN otherwise, produce a command.
            // Other states leave command null, so the method returns null.
            switch (getCurrentLockState()) {
                case LOCKED:
                    command = DeviceCommandUtils.getCommandForLock();
                    break;
                case UNLOCKED:
                    command = DeviceCommandUtils.getCommandForUnlock();
                    break;
            }
        } else {
            switch (getCurrentDoorLockPosition()) {
                case CLOSE:
                    command = DeviceCommandUtils.getCloseCommand();
                    break;
                case OPEN:
                    command = DeviceCommandUtils.getOpenCommand();
                    break;
            }
        }
        if (command == null) {
            return null;
        }
        Action action = new Action(getDeviceUrl());
        action.addCommand(command);
        return action;
    }

    @Override
    public int getResourceColorId() {
        return LORVIVIK_RED;
    }

    @Override
    public int getWarningTextId() {
        // Returns -1 instead of a string resource id, unlike the gate and garage door classes,
        // which return the gate warning message.
        return -1;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        return new DSDoorLock();
    }

    @Override
    public String getActionName(Action action, boolean withUserName) {
        // The label overload is picked by protocol, so a lock-state action and a door-position
        // action both end up as a lock or unlock string.
        String commandLabel = isProtocol(Protocol.OPENDOORS) ? getCommandLabel(getLockStateFromAction(action))
                : getCommandLabel(getDoorLockStateFromAction(action));
        return DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
    }

    @Override
    public void update(DeviceView deviceView) {
        // Requires a DoorLockView; another DeviceView type throws ClassCastException.
        DoorLockView view = (DoorLockView) deviceView;
        // isDoorClosed decides both the label (lock when true, unlock when false) and which
        // direction is sent. The protocol then picks lock/unlock or doorClose/doorOpen.
        String label = getCommandLabel(view.isDoorClosed());
        label = DeviceHelper.getLabelForDeviceView(this, label);
        if (view.isDoorClosed()) {
            if (isProtocol(Protocol.OPENDOORS)) {
                lock(label);
            } else {
                doorClose(label);
            }
        } else {
            if (isProtocol(Protocol.OPENDOORS)) {
                unlock(label);
            } else {
                doorOpen(label);
            }
        }
    }

    public static EPOSDevicesStates.PortalStates getEquivalentPortalStates(DoorLock doorLock, Action action) {
        // Starts as UNKNOWN, so a lock state outside the three handled cases also maps to UNKNOWN.
        EPOSDevicesStates.PortalStates portalStates = EPOSDevicesStates.PortalStates.UNKNOWN;
        // Checks the protocol from the given lock's device URL, since this static method works on
        // the DoorLock passed in rather than on an instance of its own.
        if (Protocol.isProtocol(doorLock.getDeviceUrl(), Protocol.OPENDOORS)) {
            EPOSDevicesStates.LockStates lockStates = action == null ? doorLock.getCurrentLockState() : doorLock
                    .getLockStateFromAction(action);
            // LOCKED maps to CLOSE and UNLOCKED to OPEN, matching the lock and unlock labels that
            // getCommandLabel gives CLOSE and OPEN.
            switch (lockStates) {
                case LOCKED:
                    portalStates = EPOSDevicesStates.PortalStates.CLOSE;
                    break;
                case UNLOCKED:
                    portalStates = EPOSDevicesStates.PortalStates.OPEN;
                    break;
                case UNKNOWN:
                    portalStates = EPOSDevicesStates.PortalStates.UNKNOWN;
                    break;
            }
        } else {
            // Non-OPENDOORS locks already report portal states, so that value is returned as it
            // is.
            portalStates = action == null ? doorLock.getCurrentDoorLockPosition() : doorLock
                    .getDoorLockStateFromAction(action);
        }
        return portalStates;
    }

    /**
     * Command label from the door closed flag.
     *
     * @param isClose boolean
     * @return String
     */
    public static String getCommandLabel(boolean isClose) {
        // true becomes CLOSE, giving the lock label; false becomes OPEN, giving the unlock label.
        return getCommandLabel(isClose ? EPOSDevicesStates.PortalStates.CLOSE : EPOSDevicesStates.PortalStates.OPEN);
    }

    /**
     * Command label from LockStates.
     *
     * @param lockState LockStates
     * @return String
     */
    public static String getCommandLabel(EPOSDevicesStates.LockStates lockState) {
        // LOCKED and UNLOCKED reuse the portal-state labels; UNKNOWN or any other value gives an
        // empty string.
        switch (lockState) {
            case LOCKED:
                return getCommandLabel(EPOSDevicesStates.PortalStates.CLOSE);
            case UNLOCKED:
                return getCommandLabel(EPOSDevicesStates.PortalStates.OPEN);
            default:
                return "";
        }
    }

    /**
     * Command label.
     *
     * @param gateState PortalStates
     * @return String
     */
    public static String getCommandLabel(EPOSDevicesStates.PortalStates gateState) {
        // Only CLOSE and OPEN have labels. PEDESTRIAN, UNKNOWN and other states leave -1, which
        // fails the positive id test and yields an empty string.
        int id = -1;
        switch (gateState) {
            case CLOSE:
                id = R.string.vendor_lorvivik_io_lock_doorlock_js_commands_lock;
                break;
            case OPEN:
                id = R.string.vendor_lorvivik_io_lock_doorlock_js_commands_unlock;
                break;
        }
        if (id > 0) {
            return Connexoon.CONTEXT.getResources().getString(id);
        }
        return "";
    }

    /**
     * Image for PortalStates.
     *
     * @param device Device
     * @param states PortalStates
     * @return Bitmap
     */
    public static Bitmap getImageForPortalStates(Device device, EPOSDevicesStates.PortalStates states) {
        String imageName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        // Uses the same suffixes as the gate helper: for base name N, CLOSE gives N_100 and OPEN
        // gives N_0, and a state not listed leaves N as is.
        switch (states) {
            case CLOSE:
                imageName += "_100";
                break;
            case OPEN:
                imageName += "_0";
                break;
            case PEDESTRIAN:
                imageName += "_pieton";
                break;
            case UNKNOWN:
                imageName += "_unknown";
                break;
        }
        return DeviceImageHelper.getBitmapForResourceName(imageName);
    }

    /**
     * Image resource from LockStates.
     *
     * @param device     Device
     * @param lockStates LockStates
     * @return int
     */
    public static int getImageResForLockStates(Device device, EPOSDevicesStates.LockStates lockStates) {
        String imageName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        // OPENDOORS devices get an extra _opendoors segment and word suffixes. Base N with LOCKED
        // becomes N_opendoors_locked, while another protocol gives N_100, and UNKNOWN gives
        // N_opendoors_unknown or N_unknown.
        boolean opendoors = device.isProtocol(Protocol.OPENDOORS);
        if (opendoors) {
            imageName += "_opendoors";
        }
        switch (lockStates) {
            case LOCKED:
                imageName += opendoors ? "_locked" : "_100";
                break;
            case UNLOCKED:
                imageName += opendoors ? "_unlocked" : "_0";
                break;
            case UNKNOWN:
                imageName += "_unknown";
                break;
        }
        // Returns a resource identifier rather than a bitmap; createImageToShowForAction passes it
        // to DeviceImageHelper.getBitmap.
        return DeviceImageHelper.getIdentifierForResourceName(imageName);
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean waterSensible) {
        // No default ambiance action exists for the lock, whatever the ambiance type or water
        // flag.
        return null;
    }
}
