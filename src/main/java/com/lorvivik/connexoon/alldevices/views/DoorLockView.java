/*
 * A tappable door-lock control that shows an open, closed or unknown image and turns the shown
 * state into one command. initializeWithAction casts the device to DoorLock, records whether it
 * uses the OpenDoors protocol, derives a starting PortalStates from the device and action, and
 * passes it to update. Taps on the centre image flip mState and redraw through update. update sets
 * the mIsClose and mIsUnknown flags that getCommand and getLabelActionGroup read. OpenDoors
 * devices also get an info button that opens a message dialog.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.EPOSDevicesStates.PortalStates;
import com.drarefen.epos.device.overkiz.DoorLock;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.Protocol;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CDoorLock;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.helper.PicassoHelper;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

public class DoorLockView extends RelativeLayout implements DeviceView, View.OnClickListener {


    private ImageView mImage;
    private Button mInfo;
    private boolean mIsClose = false;
    private PortalStates mState = PortalStates.UNKNOWN;
    private DoorLock lock;
    /**
     * Chooses both the image set in update and, with lock, the command pair in getCommand.
     */
    private boolean isOpenDoorsDevice = false;

    private View.OnClickListener mInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog();
        }
    };
    /**
     * Starts true because init never calls update, so getCommand returns null until
     * initializeWithAction has supplied a state.
     */
    boolean mIsUnknown = true;


    public DoorLockView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true puts the layout's children inside this RelativeLayout,
        // which is why findViewById on this view finds them.
        inflater.inflate(R.layout.device_door_lock_view, this, true);
        mImage = (ImageView) findViewById(R.id.image_center);
        mInfo = (Button) findViewById(R.id.info);
        mImage.setOnClickListener(this);
        // The info button stays hidden until initializeWithAction detects an OpenDoors device.
        mInfo.setVisibility(GONE);
        mInfo.setOnClickListener(mInfoClickListener);
    }

    private void showDialog() {
        AlertDialog.Builder builder = new
                AlertDialog.Builder(getContext());
        builder.setMessage(R.string.config_protocol_othersomfy_workflow_js_opendoors_info)
        .setPositiveButton(R.string.config_common_js_ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public View initializeWithAction(Device device, Action stateAction, SteerType steerType) {
        lock = (DoorLock) device;
        isOpenDoorsDevice = lock.isProtocol(Protocol.OPENDOORS);
        // Must run after lock is assigned, because getCommand later calls lock.isProtocol and
        // would fail if lock were never set.
        mState = CDoorLock.getEquivalentPortalStates(lock, stateAction);

        if (isOpenDoorsDevice) {
            mInfo.setVisibility(VISIBLE);
        }
        update(mState);
        return this;

    }

    @Override
    public ArrayList<Command> getCommand() {
        if (mIsUnknown) {
            // Callers get null here, not an empty list, so they must handle null.
            return null;
        }
        ArrayList<Command> commands = new ArrayList<>(1);
        // OpenDoors devices use lock/unlock, the others close/open
        if (lock.isProtocol(Protocol.OPENDOORS)) {
            commands.add(mIsClose ? DeviceCommandUtils.getCommandForLock() : DeviceCommandUtils.getCommandForUnlock());
        } else {
            commands.add(mIsClose ? DeviceCommandUtils.getCloseCommand() : DeviceCommandUtils.getOpenCommand());
        }
        return commands;
    }


    @Override
    public void consumeFirstTouch(boolean consume) {
        // NOP
    }

    @Override
    public String getLabelActionGroup() {
        // An unknown state leaves mIsClose false, so it gets the unlock label.
        String label = mIsClose ? getResources().getString(R.string.vendor_lorvivik_io_lock_doorlock_js_commands_lock) : getResources().getString(R.string.vendor_lorvivik_io_lock_doorlock_js_commands_unlock);
        return label;
    }

    @Override
    public void clear() {

    }

    public boolean isDoorClosed() {
        return mIsClose;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_center:
                // Any state other than OPEN, including UNKNOWN, becomes OPEN. For example, the
                // first tap on an unknown lock selects open or unlock.
                if (mState == PortalStates.OPEN) {
                    mState = PortalStates.CLOSE;
                } else {
                    mState = PortalStates.OPEN;
                }
                update(mState);
                // Expects the parent to be a TouchLinearLayout; the cast throws ClassCastException
                // otherwise.
                DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
                break;

        }

    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {
        //NOP
    }

    /**
     * Update DoorLockView with the new state
     *
     * @param state the portal state to display
     */
    public void update(PortalStates state) {
        // Both flags are reset first so that only the matching case sets one. A PortalStates value
        // not listed below falls to default, leaves both false and keeps the previous image, so
        // getCommand treats it as open.
        mIsClose = false;
        mIsUnknown = false;
        switch (state) {
            case CLOSE:
                PicassoHelper.load(mImage, isOpenDoorsDevice ? R.drawable.view_steer_opendoors_locked : R.drawable.view_doorlock_closed);
                mIsClose = true;
                break;
            case OPEN:
                PicassoHelper.load(mImage, isOpenDoorsDevice ? R.drawable.view_steer_opendoors_unlocked : R.drawable.view_doorlock_opened);
                break;
            case UNKNOWN:
                mIsUnknown = true;
                PicassoHelper.load(mImage, isOpenDoorsDevice ? R.drawable.view_steer_opendoors_unknown : R.drawable.view_doorlock_unknown);
                break;
            default:
                break;
        }

    }


}
