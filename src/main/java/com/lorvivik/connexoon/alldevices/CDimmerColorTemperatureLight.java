/*
 * Adapts a dimmer colour-temperature light to the app's device interfaces: it draws its icon,
 * builds its control view, rebuilds its current state as an Action and makes display labels. Most
 * methods read each value from the live device state when the given action is null, and from that
 * action otherwise. The icon is a resource chosen by bucketed intensity, with a coloured circle
 * and an optional timer in minutes drawn over it. getTimer finds the running timer by scanning
 * executed commands. update reads the values the user chose on a HueLightViewI view and applies
 * them through setTemperatureColorAndIntensity.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.DimmerColorTemperatureLight;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.models.Protocol;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.helper.DimmerHueHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.device.interfaces.ITimerDevice;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.view.hue.HueLightViewI;
import com.lorvivik.drarefen.view.hue.HueLightWidgetType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Model for dimmer color temperature light
 */
public class CDimmerColorTemperatureLight extends DimmerColorTemperatureLight implements CDevice, ITimerDevice, CAmbianceDevice {
    public CDimmerColorTemperatureLight(JSONObject object) {
        super(object);
    }

    @Override
    public Bitmap createImageToShow() {
        // Passing null makes the icon show the device's current state rather than a planned
        // action.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        // Each value repeats the same null check, so every value comes either from the live state
        // or from the action, never a mix of the two.
        int temperature = action == null ? getCurrentTemperature() : getTemperatureFromAction(action);
        EPOSDevicesStates.HueColorState mode = action == null ? getCurrentMode() : getModeFromAction(action);
        int intensity = action == null ? getCurrentIntensity() : getIntensityFromAction(action);
        int hue = action == null ? getCurrentHue() : getHueFromAction(action);
        int saturation = action == null ? getCurrentSaturation() : getSaturationFromAction(action);
        int timerForAction = action == null ? getTimer() : getTimerForAction(action);
        // On the IO protocol the mode is forced to CT whatever the state or action holds, so the
        // circle colour is always computed as a colour temperature there.
        return getImageForHueLight(this, isProtocol(Protocol.IO) ? EPOSDevicesStates.HueColorState.CT : mode, hue, saturation, intensity, temperature, getLampType(), timerForAction);
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        int temperature = action == null ? getCurrentTemperature() : getTemperatureFromAction(action);
        int intensity = action == null ? getCurrentIntensity() : getIntensityFromAction(action);
        int hue = action == null ? getCurrentHue() : getHueFromAction(action);
        int saturation = action == null ? getCurrentSaturation() : getSaturationFromAction(action);
        int timer = action == null ? getTimer() : getTimerForAction(action);

        // Unlike the icon, the view is always put in CT mode and never reads the hue mode from
        // state or action.
        HueLightViewI view = new HueLightViewI(context);
        view.initData(hue, saturation, intensity, timer, temperature);
        view.setType(HueLightWidgetType.DimmerColorTemperatureLight, false);
        view.setMode(EPOSDevicesStates.HueColorState.CT);
        // The action may be null here, and whatever initializeWithAction returns becomes the
        // control view.
        return view.initializeWithAction(this, action, steerType);
    }

    @Override
    public int getResourceColorId() {
        return CDevice.LORVIVIK_YELLOW;
    }

    @Override
    public int getTimer() {
        // Returns the second parameter, parsed as an integer, of the first setIntensityWithTimer
        // command found among the executed actions, or 0 when there is none; for example,
        // parameters "80" and "600" give 600.
        List<Action> runningActions = getCurrentExecutedActions();
        if (runningActions != null) {
            for (Action action : runningActions) {
                List<Command> commands = action.getCommands();
                if (commands == null) {
                    // An action with a null command list ends the search with 0 at once, even if a
                    // later action carries a timer.
                    return 0;
                }
                for (Command cmd : commands) {
                    if (cmd.getCommandName().equals("setIntensityWithTimer")) {
                        List<CommandParameter> params = cmd.getParameters();
                        if (params != null && params.size() > 1) {
                            // Integer.parseInt throws NumberFormatException if the parameter value
                            // is not a whole number.
                            return Integer.parseInt(params.get(1).getValue());
                        }
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public Action getCurrentAction() {
        int intensity = getCurrentIntensity();
        int temperature = getCurrentTemperature();
        int timer = getTimer();
        List<Command> commands = new ArrayList<>(2);
        // IO with a lit lamp gives a temperature command and then either a timed or a plain
        // intensity command; intensity 0 on any protocol gives only an off command; any other case
        // gives the combined temperature-and-intensity commands. For example, IO with intensity 40
        // and timer 600 gives temperature plus setIntensityWithTime(40, 600, 0).
        if (isProtocol(Protocol.IO) && intensity != 0) {
            commands.add(DeviceCommandUtils.getCommandForLightTemperature(temperature));
            if (timer > 0) {
                commands.add(DeviceCommandUtils.getCommandForSetIntensityWithTime(intensity, timer, 0));
            } else {
                commands.add(DeviceCommandUtils.getCommandForIntensity(intensity));
            }
        } else if (intensity == 0) {
            commands.add(DeviceCommandUtils.getOffCommand());
        }
        else {
            commands.addAll(DeviceCommandUtils.getCommandForLightTemperatureAndIntensity(temperature, intensity, timer));
        }
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        return new DSDefault();
    }

    @Override
    public String getActionName(Action action, boolean withUserName) {
        // The timer here comes from DeviceHelper.getTimerFromAction, not from getTimerForAction,
        // which the icon uses.
        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(getIntensityFromAction(action), getTemperatureFromAction(action), DeviceHelper.getTimerFromAction(action)), withUserName);
    }

    @Override
    public void update(DeviceView deviceView) {
        // The cast throws ClassCastException if the view is not a HueLightViewI.
        HueLightViewI view = (HueLightViewI) deviceView;
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(view.getIntensity(), view.getTemperatureColor(), view.getTimeInSeconds()));
        // The label is built from the same view values before it is applied, so it describes
        // exactly what is sent.
        setTemperatureColorAndIntensity(view.getTemperatureColor(), view.getIntensity(), view.getTimeInSeconds(), label);
    }

    public static String getCommandLabel(int intensity, int temperature, int timer) {
        String label;
        // Intensity 0 gives the off label whatever the temperature is, and it also suppresses the
        // timer suffix below.
        if (intensity == 0) {
            label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_off);
        } else {
            if (temperature > 0) {
                // Intensity -1 selects the white-balance text with no brightness; any other
                // intensity fills ${brightness} in the colour-balance text.
                label = intensity == -1 ? Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik2_hue_hue_js_commands_whitebalance)
                        : Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik2_hue_hue_js_commands_colorbalance).replace("${brightness}", "" + intensity);
                // The split literal joins to "${temperature}", and the leading space is removed
                // along with the placeholder; intensity 70 and temperature 3000 put 70 and 3000
                // into the text.
                label = label.replace(" $" + "{temperature}", "" + temperature);
            } else {
                String intensityToShow = "" + intensity;
                label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_setat).replace("${intensity}", intensityToShow);
            }
        }
        // The suffix is added only for a non-zero timer, a lit lamp and a non-null timer label,
        // and the " - " separator only when the label is not empty.
        if (timer != 0 && intensity != 0 && DeviceHelper.getLabelForTimer(timer) != null) {
            if (label.length() != 0) {
                label += " - ";
            }
            label += DeviceHelper.getLabelForTimer(timer);
        }
        return label;
    }

    public static Bitmap getImageForHueLight(Device device, EPOSDevicesStates.HueColorState mode, int hue, int saturation, int intensity, int temperature, EPOSDevicesStates.HueLampType lampType, int timer) {
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        float scale = Connexoon.CONTEXT.getResources().getDisplayMetrics().density;
        // The resource name ends in the bucketed intensity, so the bucket picks which image
        // variant is drawn.
        int deviceStateValue = DeviceStateUtils.getValueForDeviceStateValue(intensity);
        resourceName += "_" + deviceStateValue;
        // A bucket of 0 returns the plain image, with no colour circle or timer.
        if (deviceStateValue == 0) {
            return DeviceImageHelper.getBitmapForResourceName(resourceName);
        }
        int resourceId = DeviceImageHelper.getIdentifierForResourceName(resourceName);
        // If no identifier is found, the undecorated image is loaded by name instead.
        if (resourceId > 0) {
            Bitmap bitmap = DeviceImageHelper.getBitmap(resourceId);
            // Canvas needs a mutable bitmap, so the drawing goes onto a mutable copy rather than
            // the loaded bitmap.
            bitmap = bitmap.copy(DeviceImageHelper.BITMAP_CONFIG, true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas canvas = new Canvas(bitmap);
            int circleColor = DimmerHueHelper.getImageColorForHueLamp(mode, hue, saturation, temperature);
            paint.setColor(circleColor);
            // The circle is centred with a radius of 10 density-independent pixels.
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, 10 * scale, paint);
            if (timer != 0) {
                // timer / 60 is integer division before Math.round, so 90 seconds shows "1'" and
                // 600 shows "10'".
                String timeInMinutes = "" + (Math.round(timer / 60)) + "'";
                // The text sits at three quarters of the width and a quarter of the height; on a
                // 100-pixel image x is 75, or 60 when the timer is 600.
                float x = 6 * bitmap.getWidth() / 8;
                float y = 1 * bitmap.getHeight() / 4;
                if (timer == 600) {
                    x = 3 * bitmap.getWidth() / 5;
                }
                Paint paintText = new Paint();
                paintText.setTextSize( scale * 12);
                paintText.setColor(Color.BLACK);
                canvas.drawText(timeInMinutes, x, y, paintText);
            }
            return bitmap;
        }
        return DeviceImageHelper.getBitmapForResourceName(resourceName);
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean b) {
        // No default action is given for any ambiance.
        return null;
    }

    @Override
    public int getWarningTextId() {
        return -1;
    }

    /**
     * Every action and steer type is accepted, and the device is offered in action groups and
     * calendar days.
     */
    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType) {
        return true;
    }

    @Override
    public boolean isInActionGroup() {
        return true;
    }

    @Override
    public boolean isInCalendarDay() {
        return true;
    }
}
