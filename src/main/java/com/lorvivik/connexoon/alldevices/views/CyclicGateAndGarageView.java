/*
 * Shows a device image above a receiver button that, once pressed, marks a motor cycle command to
 * be sent, and keeps the button's pressed look in step with the device's executing state. For
 * CyclicGeneric devices, initializeWithAction shows a warning text and stops there. For other
 * devices it sets the initial state, builds the dismiss and sync runnables and, outside scenario
 * mode, registers with DeviceManager. Callbacks for this view's device URL post the sync runnable
 * to mHandler. A click in execution mode updates mTDevice and schedules a dismiss 30 seconds
 * later, which clear cancels before unregistering.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.CyclicGeneric;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CCyclicGeneric;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Template view: central image above image of receiver button
 */
public class CyclicGateAndGarageView extends RelativeLayout implements DeviceView, DeviceManagerListener, View.OnClickListener {
    /**
     * URL of the shown device; it is compared against device-manager callbacks and against the
     * device list entries.
     */
    private String deviceUrl = null;
    private ImageView mReceiverImage;
    private ImageView mCentreImage;

    private TextView mWarning;

    /**
     * Only setCyclicOn writes it, and getCommand returns a command only while it is true.
     */
    private boolean isCyclic = false; // detect the state of the cyclic button, equals to isExecuting
    private IDeviceViewListener mListener;
    /**
     * Calls OnDismiss on the registered listener; startStopCycle posts it and clear cancels it.
     */
    private Runnable mListenerRunnable;


    /**
     * Set through setImages; on a click in execution mode it is updated with this view.
     */
    private CDevice mTDevice;
    private SteerType mSteer;
    private String uiClass = null;
    /**
     * Bound to the thread that constructs the view, so the posted runnables run on that thread's
     * looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Re-reads isExecuting and redraws the button; the device-manager callbacks post it.
     */
    private Runnable mCyclicSyncRunnable;


    public CyclicGateAndGarageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this layout with attach set to true, so the lookups below find the
        // inflated children.
        inflater.inflate(R.layout.device_cyclic_gate_and_garage_view, this, true);

        mCentreImage = findViewById(R.id.iv_cyclic_gate_and_garage_image_centre);
        mReceiverImage = findViewById(R.id.ic_cyclic_gate_and_garage_receiver_standard);
        mWarning = findViewById(R.id.tv_warning);
        mReceiverImage.setOnClickListener(this);
    }

    @Override
    public String getLabelActionGroup() {
        return Connexoon.CONTEXT.getString(R.string.vendor_common_common_js_commands_motor_cycle);
    }

    @Override
    public void clear() {
        isCyclic = false;

        mListener = null;
        // Cancels a pending dismiss and then stops device-manager callbacks, so neither reaches
        // this view after clear.
        mHandler.removeCallbacks(mListenerRunnable);

        DeviceManager.getInstance().unregisterListener(this);
    }

    @Override
    public void consumeFirstTouch(boolean consume) {
        // nothing to do here, this view does not need this param
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {
        mListener = listener;
    }


    @Override
    public View initializeWithAction(Device device, Action action, SteerType steer) {
        mSteer = steer;
        deviceUrl = device.getDeviceUrl();
        uiClass = device.getUiClassName();
        // CyclicGeneric devices get only the warning text, and returning here leaves the runnables
        // unset and the view unregistered.
        if (device instanceof CyclicGeneric) {
            mReceiverImage.setVisibility(GONE);
            mWarning.setVisibility(VISIBLE);
            // Relies on every CyclicGeneric passed here also being a CCyclicGeneric; otherwise the
            // cast throws.
            CCyclicGeneric cDevice = (CCyclicGeneric) device;
            String warningText = getContext().getString(cDevice.getSteerWaningText());
            mWarning.setText(warningText);
            return this;
        }
        // An action whose commands map to a state named cycle starts the button pressed.
        if (isCyclic(device, action)) {
            setCyclicOn(true);
        }
        mListenerRunnable = new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.OnDismiss();
            }
        };

        mCyclicSyncRunnable = new Runnable() {
            @Override
            public void run() {
                setCyclicOn(isExecuting());
            }
        };


        // In scenario mode the state comes only from the action, with no live sync.
        if (mSteer == SteerType.SteerTypeScenario)
            return this;

        // After registering, the next call syncs the button with the device's current executing
        // state, overriding the state taken from the action.
        DeviceManager.getInstance().registerListener( this );

        // init the control the first time
        setCyclicOn(isExecuting());

        return this;
    }

    @Override
    public ArrayList<Command> getCommand() {
        // Returns null when no cycle was chosen, so nothing is sent.
        if (!isCyclic)
            return null; // User may not change anything

        ArrayList<Command> cmds = new ArrayList<>(1);
        Command cmd = DeviceCommandUtils.getCommandCycle();
        cmds.add(cmd);
        return cmds;
    }

    // Désactive le Receiver et attend 30 s avant de quitter le controller
    @Override
    public void onClick(View v) {
        // Clicking cannot release a pressed button; only clear or a sync that finds the device not
        // executing turns it off.
        if (isCyclic)  // Si cycling alluré, return
            return;
        // isCyclic is always false at this point, so this always turns cycling on.
        setCyclicOn(!isCyclic); // In any other case, cycling will be set

        // In execution mode, the device wrapper is updated with this view and the controller is
        // dismissed after 30 s. In other modes only the parent, which must be a TouchLinearLayout,
        // is told of the touch.
        if (mSteer == SteerType.SteerTypeExecution) {
            if (null != mTDevice)
                mTDevice.update(this); // prepare the command that will be sent
            startStopCycle(); // dismiss the controller after a delay
        } else
            DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
    }


    public void setImages(int imageRes, CDevice mTDevice) {
        this.mTDevice = mTDevice;
        // -1 keeps the image set by the layout.
        if (imageRes != -1)
            mCentreImage.setImageResource(imageRes);
    }

    private void setCyclicOn(boolean cyclicOn) {
        isCyclic = cyclicOn;
        mReceiverImage.setImageResource(isCyclic ? R.drawable.button_standard_receiver_pressed : R.drawable.button_standard_receiver);
    }

    private void startStopCycle() {
        // Removing first means repeated calls restart the 30 000 ms wait instead of queuing
        // several dismisses.
        mHandler.removeCallbacks(mListenerRunnable);
        mHandler.postDelayed(mListenerRunnable, 30000);
    }

    public boolean isCyclic() {
        return isCyclic;
    }


    public static boolean isCyclic(Device device, Action action) {
        if (action != null) {
            if (device != null) {
                // The states come from the device's mapping of the action's commands, and a null
                // action, device or state list gives false.
                List<DeviceState> state = device.getStateFromCommandList(action.getCommands());
                if (state == null) return false;
                for (DeviceState deviceState : state) {
                    if (deviceState.getName().equalsIgnoreCase("cycle")) return true;
                }
            }
        }
        return false;
    }

    public boolean isExecuting() {
        // Copies the manager's device list before looping, and returns true if any device whose
        // URL matches, ignoring case, is executing.
        List<Device> deviceList = new ArrayList<>();
        List<Device> swap = DeviceManager.getInstance().getDevices();
        deviceList.addAll(swap);
        for (Device device : deviceList) {
            if (device != null) {
                if (device.getDeviceUrl().equalsIgnoreCase(deviceUrl)) {
                    if (device.isExecuting()) return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onDeviceCreated(String s) {

    }

    @Override
    public void onDeviceRemoved(String s) {

    }

    @Override
    public void onDeviceStateChanged(String deviceURL, List<DeviceState> list) {
        // Ignores empty URLs and other devices, and posts the sync rather than running it here, so
        // the button changes on the handler's thread.
        if (null != mHandler && !TextUtils.isEmpty(deviceURL)) {
            if (deviceURL.equalsIgnoreCase(deviceUrl))
                mHandler.post(mCyclicSyncRunnable);

        }
    }

    @Override
    public void onDeviceAttributeChanged(String s, List<DeviceAttribute> list) {

    }

    @Override
    public void onDeviceEvent(final List<String> deviceURLs) {
        if (null != mHandler && null != deviceURLs) {
            // This matching is exact through contains, unlike the case-insensitive checks in the
            // other two callbacks.
            if (deviceURLs.contains(deviceUrl))
                mHandler.post(mCyclicSyncRunnable);
        }
    }

    @Override
    public void onDeviceUpdated(String deviceURL) {
        if (null != mHandler && !TextUtils.isEmpty(deviceURL)) {
            if (deviceURL.equalsIgnoreCase(deviceUrl))
                mHandler.post(mCyclicSyncRunnable);
        }
    }
}
