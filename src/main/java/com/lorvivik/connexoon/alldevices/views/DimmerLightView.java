/*
 * Shows an editor for a dimmer light's intensity and timer. It fills the editor from the device's
 * live values or from a stored action, and turns the editor's values back into commands and a
 * readable label. initializeWithAction reads and normalizes the values, then fills the
 * HueLightWidget. For ELIOT devices with no action, it first hides the widget behind a progress
 * bar and sends a refresh-state command. When that execution completes or fails, it calls itself
 * again, and the waitForRefreshState flag picks the branch on each pass. getCommand and
 * getLabelActionGroup read the widget's values rather than mIntensity.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.device.overkiz.DimmerLight;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;
import com.drarefen.epos.models.Protocol;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CDimmerLight;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.connexoon.ui.external.circularprogressbar.CircularProgressBar;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;
import com.lorvivik.drarefen.view.hue.HueLightWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link DimmerLightView} customized view for {@link DimmerLight} devices.
 *
 */
public class DimmerLightView extends RelativeLayout implements
        DeviceView,
        HueLightWidget.HueLightWidgetListenerI {
    /**
     * The progress bar
     */
    private CircularProgressBar mProgressbar;
    /**
     * The light widget
     */
    private HueLightWidget mLightWidget;

    /**
     * The Dimmer object
     */
    private DimmerLight mDimmerLight;

    /**
     * Dimmer specific associated object
     */
    private CDimmerLight mTDimmerLight;

    /**
     * The current intensity
     */
    private int mIntensity = 0;

    /**
     * True if we have to wait for refresh state before to show the state of the device
     */
    private boolean waitForRefreshState = false;

    /**
     * Each constructor calls init, so the child views exist and the widget listener is registered,
     * whichever way the view is created.
     */
    public DimmerLightView(Context context) {
        super(context);
        init();
    }

    public DimmerLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DimmerLightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Init the view
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated layout to this RelativeLayout, which is why the
        // findViewById calls on this view find the progress bar and widget.
        inflater.inflate(R.layout.device_dimmer_light_view, this, true);
        mProgressbar = (CircularProgressBar) findViewById(R.id.progress_device_dimmer_light);
        mLightWidget = (HueLightWidget) findViewById(R.id.light_widget);
        // Once registered, slider changes arrive in onProgressChanged.
        mLightWidget.registerListener(this);
    }

    @Override
    public String getLabelActionGroup() {
        // The label always uses the ON state with the widget's chosen intensity and timer, so a
        // chosen intensity of 0 still reads as "off" and 100 as "on".
        return getCommandLabel(mLightWidget.getIntensity(), mLightWidget.getTimerInSeconds(), OnOffState.ON);
    }

    @Override
    public ArrayList<Command> getCommand() {
        // ELIOT devices get their command list from CDimmerLight's helper, copied into a new
        // ArrayList. Every other protocol gets exactly one command, built with a flag that says
        // whether the device is Z-Wave.
        if (mDimmerLight.isProtocol(Protocol.ELIOT))
            return new ArrayList<>(CDimmerLight.getCommandForIntensity(true, mLightWidget.getIntensity(), mLightWidget.getTimerInSeconds()));

        ArrayList<Command> commands = new ArrayList<>(1);
        commands.add(DeviceCommandUtils.getCommandForDimmerLightIntensity(mLightWidget.getIntensity(), mLightWidget.getTimerInSeconds(), mDimmerLight.isProtocol(Protocol.ZWAVE), false));
        return commands;
    }

    @Override
    public View initializeWithAction(final Device device, final Action action, final SteerType type) {
        // The same device is cast to both DimmerLight and CDimmerLight, so it must be both types
        // or a ClassCastException is thrown.
        mDimmerLight = (DimmerLight) device;
        mTDimmerLight = (CDimmerLight) device;

        // With a null action the view shows the device's current intensity, timer and on/off
        // state. Otherwise those values are decoded from the action being edited.
        mIntensity = action == null ? mDimmerLight.getCurrentIntensity() : mDimmerLight.getIntensityFromAction(action);
        int timerInSeconds = action == null ? mTDimmerLight.getTimer() : mDimmerLight.getTimerForAction(action);
        OnOffState stateLamp = action == null ? mDimmerLight.getCurrentOnOffState() : mDimmerLight.getOnOffStateFromAction(action);
        // A Z-Wave value of 99 is shown as 100, so the widget reads full and getCommandLabel
        // yields the "on" label instead of "set at 99".
        if (mDimmerLight.isProtocol(Protocol.ZWAVE) && mIntensity == 99) {
            mIntensity = 100;
        }

        // An OFF state overrides the stored values. For example, intensity 40 with OFF is shown as
        // intensity 0 with timer 0.
        if (stateLamp == OnOffState.OFF) {
            mIntensity = 0;
            timerInSeconds = 0;
        }

        // Set the values and color of the light widget
        mLightWidget.setIntensity(mIntensity);
        mLightWidget.setTimer(timerInSeconds);
        mLightWidget.setLampColor(ContextCompat.getColor(Connexoon.CONTEXT, R.color.white));
        mLightWidget.setLampImage(R.drawable.eliot_widget_icon_bulb);

        // If ELIOT, get the state of the light
        if (mDimmerLight.isProtocol(Protocol.ELIOT) && action == null) {
            // This is the second pass, re-entered from the listener below. It clears the flag and
            // reveals the widget, which now holds the values set above.
            if (waitForRefreshState) {
                waitForRefreshState = false;
                // Hidden progress bar
                if (mProgressbar != null) mProgressbar.setVisibility(View.GONE);

                if (mLightWidget != null) mLightWidget.setVisibility(View.VISIBLE);

            } else {
                // The flag is set before the refresh is sent, so the callbacks know a refresh is
                // pending and re-enter this method.
                waitForRefreshState = true;
                // The progress bar will be shown
                if (mProgressbar != null) mProgressbar.setVisibility(View.VISIBLE);

                if (mLightWidget != null) mLightWidget.setVisibility(View.GONE);

                Command refreshCommand = DeviceCommandUtils.getCommandForRefreshState();
                // The returned execution id ties the listener to this refresh execution.
                String executionId = mDimmerLight.applyWithCommand(refreshCommand, "", false);
                ExecutionManager.getInstance().registerListener(new ExecutionManagerListener() {
                    @Override
                    public void onExecutionChangeState(String executionId, String deviceOID, EPExecutionState newState) {

                    }

                    @Override
                    public void onExecutionCompleted(String executionId, String deviceOID) {
                        // The re-entry finds the flag set, takes the second-pass branch and clears
                        // it. That stops a further completed or failed callback from rebuilding
                        // the view again.
                        if (waitForRefreshState)
                            initializeWithAction(device, action, type);
                    }

                    @Override
                    public void onExecutionFailed(String executionId, String deviceOID, String method, List<FailedCommand> failedCommands, EPError ePError) {
                        // A failed refresh also re-enters, so the progress bar is still replaced
                        // by the widget, showing the values read before the refresh.
                        if (waitForRefreshState)
                            initializeWithAction(device, action, type);
                    }
                }, executionId);
            }
        }

        // Returns this view so the caller can place it in its layout.
        return this;
    }

    @Override
    public void clear() {
        mLightWidget.clear();
    }

    @Override
    public void OnJSWListClicked() {
        // Nothing to do
    }

    @Override
    public void consumeFirstTouch(boolean consumed) {
        // Nothing to do
    }

    @Override
    public void onBulbClicked() {
        // Nothing to do
    }

    @Override
    public void onProgressChanged(int progress) {
        // mIntensity tracks the slider, but getIntensity and getCommand read the widget directly.
        // The cast requires the parent to be a TouchLinearLayout.
        mIntensity = progress;
        DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
    }

    @Override
    public void onStopTrackingTouch() {
        // Nothing to do
    }

    @Override
    public void OnDismiss() {
        // Nothing to do
    }

    /**
     * Reads the widget rather than mIntensity, so it reflects the last value set on the widget.
     */
    public int getIntensity() {
        return mLightWidget.getIntensity();
    }

    public int getTimeInSeconds() {
        return mLightWidget.getTimerInSeconds();
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {
        // Nothing to do
    }

    @Override
    public void showStretchDialog() {
        // nothing to do
    }

    /**
     * Get the label of the command for a dimmer light.
     *
     * @param intensity        The light intensity.
     * @param timerInSeconds   The timer in seconds.
     * @param stateForEvaluate The on/off state used to evaluate the label
     * @return The label.
     */
    public static String getCommandLabel(int intensity, int timerInSeconds, OnOffState stateForEvaluate) {

        // Set the right label
        if (stateForEvaluate == OnOffState.OFF) {
            // OFF returns at once, so any timer is left out of the label.
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_off);
        }

        String label = null;

        // Only the exact values 100 and 0 map to the on and off strings. Any other value, such as
        // 40, fills the "set at" template by replacing ${intensity} with "40".
        if (intensity == 100) {
            label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_on);

        } else if (intensity == 0) {
            label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_off);
        }

        if (label == null) {
            // Set the default intensity label
            label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_setat).replace("${intensity}", intensity + "");
        }
        // The timer text is appended only for a nonzero timer that DeviceHelper can describe. The
        // helper is called twice, once to test for null and once to append.
        if (timerInSeconds != 0 && DeviceHelper.getLabelForTimer(timerInSeconds) != null) {
            // No dash for an empty label
            if (label.length() != 0) {
                label += " - ";
            }

            label += DeviceHelper.getLabelForTimer(timerInSeconds);
        }
        return label;
    }

}
