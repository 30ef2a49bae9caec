/*
 * Adapts a two-state exterior heater to the app's device interfaces. It maps its on/off state to
 * an icon, a control view, a label and a single on or off command. Every method first resolves an
 * on/off state, from the live device when the action is null or from the given action otherwise,
 * and then switches on it. ON and OFF have their own outcomes. Any other state falls back to the
 * off icon, an empty label, no current action, or no command sent.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.DiscreteExteriorHeating;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.DiscreteExteriorHeatingView;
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

/**
 * The Class CDiscreteExteriorHeating.
 */
public class CDiscreteExteriorHeating extends DiscreteExteriorHeating implements CDevice, CAmbianceDevice {
    public CDiscreteExteriorHeating(JSONObject json) {
        super(json);

    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CDevice#createImageToShow()
     */
    @Override
    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CDevice#createImageToShowForAction(com.drarefen.epos.models.Action)
     */
    @Override
    public Bitmap createImageToShowForAction(Action a) {
        // A null action shows the live state; otherwise the state encoded in the action's commands
        // is shown.
        final EPOSDevicesStates.OnOffState state = a == null
                ? this.getCurrentOnOffState()
                : this.getOnOffStateFromAction(a);
        return DeviceImageHelper.getBitmap(CDiscreteExteriorHeating.getImage(state));
    }

    /**
     * Only ON selects the "on" drawable. OFF and every other state, such as UNKNOWN, select the
     * "off" drawable.
     */
    private static int getImage(EPOSDevicesStates.OnOffState s) {
        switch (s) {
            case ON:
                return R.drawable.device_state_discreteexteriorheating_on;
            case OFF:
                return R.drawable.device_state_discreteexteriorheating_off;
            default:
                return R.drawable.device_state_discreteexteriorheating_off;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CAmbianceDevice#isInActionGroup()
     */
    @Override
    public boolean isInActionGroup() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CAmbianceDevice#isInCalendarDay()
     */
    @Override
    public boolean isInCalendarDay() {
        return true;
    }

    /**
     * No default action is built for any ambiance type or flag; callers receive null.
     */
    @Override
    public Action getDefaultActionForAmbiance(final CEnums.AmbianceType arg1, final boolean arg2) {
        return null;
    }

    @Override
    public int getWarningTextId() {
        return -1;
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CAmbianceDevice#isActionPresentForSteerType(com.drarefen.epos.models .Action, com.lorvivik.drarefen.enums.SteerType)
     */
    @Override
    public boolean isActionPresentForSteerType(final Action a, final SteerType s) {
        // Every action is accepted for every steer type.
        return true;
    }

    @Override
    public View getControlViewForAction(final Context c, final Action a, SteerType s) {
        // The view is initialised from this device, the given action and the steer type; update
        // later reads the chosen state back from this view type.
        DiscreteExteriorHeatingView view = new DiscreteExteriorHeatingView(c);
        return view.initializeWithAction(this, a, s);
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CDevice#getCurrentAction()
     */
    @Override
    public Action getCurrentAction() {
        // An unknown state produces no action at all, so callers must handle null.
        if (getCurrentOnOffState() == EPOSDevicesStates.OnOffState.UNKNOWN) {
            return null;
        }

        final ArrayList<Command> commands = new ArrayList<>(1);
        // The live state is read a second time here. ON becomes the on command; any other state
        // reaching this line becomes the off command.
        commands.add(getCurrentOnOffState() == EPOSDevicesStates.OnOffState.ON ? DeviceCommandUtils.getOnCommand() : DeviceCommandUtils.getOffCommand());
        final Action currentState = new Action(getDeviceUrl());
        currentState.setCommands(commands);

        return currentState;
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CDevice#getResourceColorId()
     */
    @Override
    public int getResourceColorId() {
        return LORVIVIK_GREEN;
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CDevice#getDeviceDataSource()
     */
    @Override
    public CDeviceDataSource getDeviceDataSource() {
        return new DSDefault();
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CAmbianceDevice#getActionName(com.drarefen.epos.models.Action, boolean)
     */
    @Override
    public String getActionName(final Action a, final boolean withUserName) {
        // The label comes from the action's on/off state. A state other than ON or OFF gives an
        // empty text, which is still passed to the device-view label helper.
        String text = CDiscreteExteriorHeating.getCommandLabel(this.getOnOffStateFromAction(a));
        return DeviceHelper.getLabelForDeviceView(this, text, withUserName);
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CDevice#update(com.lorvivik.drarefen.view.DeviceView)
     */
    @Override
    public void update(DeviceView view) {
        // The cast assumes the view was created by getControlViewForAction; any other DeviceView
        // type throws ClassCastException.
        final DiscreteExteriorHeatingView h = (DiscreteExteriorHeatingView) view;
        EPOSDevicesStates.OnOffState state = h.getOnOffState();
        String label = DeviceHelper.getLabelForDeviceView(this, CDiscreteExteriorHeating.getCommandLabel(state));
        // Only ON and OFF send a command, each carrying the label built above. Any other state
        // sends nothing, and the label is discarded.
        switch (state) {
            case ON:
                switchOn(label);
                break;
            case OFF:
                switchOff(label);
                break;
            default:
                break;
        }
    }

    /**
     * The heater reuses the light "on" and "off" strings; any state other than ON or OFF yields an
     * empty string rather than null.
     */
    public static String getCommandLabel(EPOSDevicesStates.OnOffState s) {
        switch (s) {
            case ON:
                return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_on);
            case OFF:
                return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_off);
            default:
                return "";
        }
    }
}
