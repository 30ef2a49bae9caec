/*
 * Door lock view that toggles between locked and unlocked on a tap and turns the shown state into
 * a lock or unlock command. Under execution steering, initializeWithAction shows a progress bar.
 * Attaching the view then starts a refresh execution and registers for its result, and the
 * completion or failure callback reloads the device's current state and hides the bar. Under other
 * steering types the state comes straight from the given action. initializeWithAction must run
 * before the view is attached, since the refresh uses the stored device and URL.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CLockUnlockDoorLockWithUnknownPosition;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.helper.PicassoHelper;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.connexoon.ui.external.circularprogressbar.CircularProgressBar;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class LockUnlockDoorLockWithUnknownPositionView extends RelativeLayout implements DeviceView, ExecutionManagerListener {
    public static final String TAG = LockUnlockDoorLockWithUnknownPositionView.class.getName();

    private ImageView mCentre;
    private CircularProgressBar mProgress;

    /**
     * State sent by getCommand and named by getLabelActionGroup; it stays null until a refresh or
     * a tap sets it.
     */
    private EPOSDevicesStates.LockStates mState;
    /**
     * Toggle position: true means the next tap unlocks, false means it locks.
     */
    private boolean mIsClose;
    private SteerType mSteerType = SteerType.SteerTypeExecution;

    private boolean isOpen = false;
    private CLockUnlockDoorLockWithUnknownPosition lockUnlock;
    private String mDeviceUrl = null;
    private boolean isUnknown = false;
    /**
     * Set for the UnlockDoorLockWithUnknownPosition widget, where a tap cannot lock.
     */
    private boolean isUnlockOnly = false;

    public LockUnlockDoorLockWithUnknownPositionView(Context paramContext) {
        super(paramContext);
        init();
    }

    /**
     * Inflates the layout into this view and keeps the centre image and progress bar used by
     * update and onTouchEvent.
     */
    private void init() {
        ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.device_lockunkockdoorlock, this, true);
        mCentre = (ImageView) findViewById(R.id.image_center);
        mProgress = (CircularProgressBar) findViewById(R.id.progressbar_circular);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(mSteerType != SteerType.SteerTypeExecution)
            return;

        Action action = new Action(mDeviceUrl);
        action.addCommand(DeviceCommandUtils.getCommandForRefreshLockedUnlocked());
        List<Action> listAction = new ArrayList<>(1);
        listAction.add(action);
        // The refresh label is built from the device and the refresh state string.
        String actionLabel = DeviceHelper.getLabelForDeviceView(lockUnlock, Connexoon.CONTEXT.getString(R.string.vendor_lorvivik_io_alarm_alarm_js_commands_refreshstate));
        String executionId = ExecutionManager.getInstance().applyInternal(listAction, actionLabel, false);
        // The listener is registered with the id returned by applyInternal, so callbacks arrive
        // only for this refresh.
        ExecutionManager.getInstance().registerListener(this, executionId);
    }

    /**
     * Callback after execution fail
     *
     * @param executionId    The execution ID.
     * @param actionGroupID  The action group ID.
     * @param deviceOid      The device OID.
     * @param failedCommands The failed command list.
     * @param epError        The error code #EPError
     */
    @Override
    public void onExecutionFailed(String executionId, String actionGroupID, String deviceOid, List<FailedCommand> failedCommands, EPError epError) {
        // A failed refresh still reloads the last known device state and hides the bar, so taps
        // work again.
        initContentAfterRefresh(null);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Call back after end of execution
     *
     * @param executionID   The execution ID.
     * @param actionGroupID The action group ID.
     */
    @Override
    public void onExecutionCompleted(String executionID, String actionGroupID) {
        initContentAfterRefresh(null);
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onExecutionChangeState(String executionId, String actionGroupId, EPExecutionState executionState) {

    }

    /**
     * A null action reads the device's current states, otherwise the states encoded in the action.
     * Only LOCKED and UNLOCKED move mIsClose; any other lock state keeps the previous toggle
     * position.
     */
    private void initContentAfterRefresh(Action action) {
        EPOSDevicesStates.OpenCloseStates openCloseStates = (action == null) ? lockUnlock.getCurrentOpenCloseState() : lockUnlock.getOpenCloseStateFromAction(action);
        isOpen = (openCloseStates == EPOSDevicesStates.OpenCloseStates.OPEN);
        mState = (action == null) ? lockUnlock.getCurrentLockState() : lockUnlock.getLockStateFromAction(action);
        // A door reported open after a refresh shows the unknown image and sets mIsClose, so the
        // next tap unlocks; for example an unlock-only lock then goes to UNLOCKED, and later taps
        // are refused.
        if(isOpen && action == null) {
            update(EPOSDevicesStates.LockStates.UNKNOWN);
            mIsClose = true;
            isUnknown = true;
            return;
        }
        switch(mState) {
            case LOCKED:
                mIsClose = true;
                break;
            case UNLOCKED:
                mIsClose = false;
                break;
            default:
                break;
        }
        update(mState);
    }

    /**
     * The device must be a CLockUnlockDoorLockWithUnknownPosition; the widget name check ignores
     * case.
     */
    public View initializeWithAction(Device paramEposDevice, Action paramAction, SteerType paramSteerType)
    {
        mSteerType = paramSteerType;
        if(paramEposDevice.getWidget().equalsIgnoreCase("UnlockDoorLockWithUnknownPosition"))
            isUnlockOnly = true;
        lockUnlock =  ((CLockUnlockDoorLockWithUnknownPosition) paramEposDevice);
        mDeviceUrl = lockUnlock.getDeviceUrl();
        mProgress.setVisibility(View.GONE);
        // The visible bar blocks taps in onTouchEvent until a refresh callback hides it.
        if(mSteerType == SteerType.SteerTypeExecution)
        {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            initContentAfterRefresh(paramAction);
        }
        return this;
    }

    /**
     * Stores the state and picks the image, with the unknown image for anything other than LOCKED
     * or UNLOCKED.
     */
    private void update(EPOSDevicesStates.LockStates paramLockStates) {
        int j;

        j = R.drawable.view_doorlock_unknown;
        mState = paramLockStates;
        switch (paramLockStates) {
            case LOCKED:
                j = R.drawable.view_doorlock_closed;
                break;
            case UNLOCKED:
                j = R.drawable.view_doorlock_opened;
                break;
            default:
                break;
        }
        PicassoHelper.load(mCentre, j);
    }

    public void consumeFirstTouch(boolean paramBoolean) {
    }

    public EPOSDevicesStates.LockStates getState() {
        return mState;
    }

    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        super.onTouchEvent(paramMotionEvent);
        // Only the press toggles, so one tap changes the state once.
        if (paramMotionEvent.getAction() != MotionEvent.ACTION_DOWN)
            return false;
        // Taps are ignored while a refresh is running.
        if (mProgress.getVisibility() == View.VISIBLE)
            return false;

        // An unlock-only lock that is already unlocked only flags the touch on the parent, which
        // must be a TouchLinearLayout, and keeps its state.
        if(isUnlockOnly && mIsClose == false) {
            DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
            return false;
        }

        // Flips the toggle: an unlocked view becomes LOCKED and a locked or unknown one becomes
        // UNLOCKED.
        if (!mIsClose) {
            mIsClose = true;
            update(EPOSDevicesStates.LockStates.LOCKED);
        } else {
            mIsClose = false;
            update(EPOSDevicesStates.LockStates.UNLOCKED);
        }
        DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
        return true;
    }

    /**
     * Gives one lock or unlock command for those two states, and an empty list for any other
     * state.
     */
    public ArrayList<Command> getCommand() {
        ArrayList<Command> listCommand = new ArrayList<>();
        Command command = null;
        switch(mState) {
            case LOCKED:
                command = DeviceCommandUtils.getCommandForLock();
                break;
            case UNLOCKED:
                command = DeviceCommandUtils.getCommandForUnlock();
                break;
            default:
                break;
        }
        if(command != null)
            listCommand.add(command);
        return listCommand;
    }

    public String getLabelActionGroup() {
        // Any state other than LOCKED or UNLOCKED yields an empty label.
        if(mState == EPOSDevicesStates.LockStates.LOCKED) {
            return this.getResources().getString(R.string.vendor_lorvivik_io_lock_doorlock_js_commands_lock);
        } else if(mState == EPOSDevicesStates.LockStates.UNLOCKED) {
            return this.getResources().getString(R.string.vendor_lorvivik_io_lock_doorlock_js_commands_unlock);
        }
        return "";
    }

    public boolean isDoorClosed() {
        return mIsClose;
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener iDeviceViewListener) {

    }

    /**
     * Unregisters from the execution manager so refresh callbacks stop reaching this view.
     */
    @Override
    public void clear() {
        isUnknown = false;
        ExecutionManager.getInstance().unregisterListener(this);
    }
}
