/*
 * Adapts a light that runs either in hue/saturation (HS) mode or in colour-temperature (CT) mode
 * to the app's device, ambiance and timer interfaces. The mode, hue, saturation, intensity,
 * temperature and timer values come from one of two places: the device's current state (with
 * getTimer), or an Action passed in. They feed three outputs: the HueLightViewI editor, the text
 * built by getCommandLabel and the icon drawn by getImageForHueLight. update reads the edited
 * values back from that editor and sends the HS or CT command that matches its mode.
 * getCurrentAction turns the current state back into an Action.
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
import com.drarefen.epos.device.overkiz.DimmerHueSatOrCTLight;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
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
import com.lorvivik.connexoon.utils.ColorUtilsHue;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.view.hue.HueLightViewI;
import com.lorvivik.drarefen.view.hue.HueLightWidgetType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CDimmerHueSatOrCTLight extends DimmerHueSatOrCTLight implements CDevice, CAmbianceDevice, ITimerDevice {

    public CDimmerHueSatOrCTLight(JSONObject data) {
        super(data);
    }

    /**
     * The editor is seeded from the live state when no action is given, and otherwise from the
     * action's own values. The view keeps the action so it can be edited in the given steer type.
     */
    @Override
    public View getControlViewForAction(Context context, Action actionOrNull, SteerType steerType) {
        EPOSDevicesStates.HueColorState colorState;
        int hue;
        int timer;
        int saturation;
        int intensity;
        int temperature;
        if (actionOrNull == null) {
            hue = getCurrentHue();
            saturation = getCurrentSaturation();
            intensity = getCurrentIntensity();
            temperature = getCurrentTemperature();
            timer = getTimer();
            colorState = getCurrentMode();
        } else {
            hue = getHueFromAction(actionOrNull);
            saturation = getSaturationFromAction(actionOrNull);
            intensity = getIntensityFromAction(actionOrNull);
            timer = getTimerForAction(actionOrNull);
            temperature = getTemperatureFromAction(actionOrNull);
            // An action with intensity 0 always opens the editor in HS mode, whatever mode the
            // action stores.
            colorState = intensity != 0
                    ? getModeFromAction(actionOrNull)
                    : EPOSDevicesStates.HueColorState.HS;
        }

        HueLightViewI view = new HueLightViewI(context);
        view.initData(hue, saturation, intensity, timer, temperature);
        view.setType(HueLightWidgetType.DimmerHueSatOrCTLight, getLampType());
        view.setMode(colorState);
        return view.initializeWithAction(this, actionOrNull, steerType);
    }

    /**
     * hsv carries hue in degrees and saturation and intensity on a 0..100 scale. Color.HSVToColor
     * expects 0..1 for the last two, so they are divided by 100. For example, {120, 50, 80}
     * becomes {120, 0.5, 0.8} before the colour name is looked up.
     */
    public static String getCommandLabel(EPOSDevicesStates.HueColorState colorState, int intensity, int temperature, float[] hsv, int timer) {
        String label = "";
        switch (colorState) {
            case HS:
                if (intensity == 0) {
                    // In HS mode, intensity 0 produces the generic off text instead of a colour
                    // description.
                    label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_off);
                } else {
                    label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik2_hue_hue_js_commands_colorhue);
                    label = label.replace("${brightness}", intensity + "");
                    label = label.replace("${hue}", ColorUtilsHue.getInstance().getColorNameFromColor(Color.HSVToColor(new float[]{hsv[0], hsv[1] / 100f, hsv[2] / 100f})));
                }
                break;
            case CT:
                if (intensity == 0) {
                    label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_off);
                } else if (temperature > 0) {
                    label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik2_hue_hue_js_commands_colorbalance);
                    label = label.replace("${brightness}", intensity + "");
                    // The search pattern includes the space in front of the placeholder, so that
                    // space is removed together with it.
                    label = label.replace(" ${temperature}", temperature + "");
                }
                break;
            default:
                // unknown mode: no timer suffix
                return intensity == 0
                        ? Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_off)
                        : label;
        }

        // The timer text is added only when DeviceHelper has a label for that duration, and " - "
        // goes in only when there is earlier text. For example, "Off" with a known timer becomes
        // "Off - <timer label>".
        if (timer != 0) {
            if (DeviceHelper.getLabelForTimer(timer) != null) {
                if (label.length() != 0)
                    label += " - ";
                label += DeviceHelper.getLabelForTimer(timer);
            }
        }

        return label;
    }

    @Override
    public String getActionName(Action action, boolean withUserName) {
        // The timer is read with DeviceHelper.getTimerFromAction here, while the editor and the
        // icon use getTimerForAction.
        EPOSDevicesStates.HueColorState colorState = getModeFromAction(action);
        int intensity = getIntensityFromAction(action);
        int temperature = getTemperatureFromAction(action);
        int timer = DeviceHelper.getTimerFromAction(action);
        float[] hsv = new float[3];
        hsv[0] = getHueFromAction(action);
        hsv[1] = getSaturationFromAction(action);
        // The intensity is used as the HSV value, so the colour name reflects brightness as well
        // as hue and saturation.
        hsv[2] = intensity;

        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(colorState, intensity, temperature, hsv, timer), withUserName);
    }

    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    /**
     * The lamp type always comes from the device, even when the other values come from the action.
     */
    @Override
    public Bitmap createImageToShowForAction(Action actionOrNull) {
        EPOSDevicesStates.HueColorState colorState = getCurrentMode();
        if (actionOrNull == null) {
            int timer = getTimer();
            colorState = getCurrentMode();
            return getImageForHueLight(this, colorState, getCurrentHue(), getCurrentSaturation(), getCurrentIntensity(), getCurrentTemperature(), getLampType(), timer);
        } else {
            colorState = getModeFromAction(actionOrNull);
            int timer = getTimerForAction(actionOrNull);
            return getImageForHueLight(this, colorState, getHueFromAction(actionOrNull), getSaturationFromAction(actionOrNull), getIntensityFromAction(actionOrNull), getTemperatureFromAction(actionOrNull), getLampType(), timer);
        }
    }

    @Override
    public int getResourceColorId() {
        return LORVIVIK_YELLOW;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        return new DSDefault();
    }

    @Override
    public int getWarningTextId() {
        return -1;
    }

    public boolean isInActionGroup() {
        return true;
    }

    public boolean isInCalendarDay() {
        return true;
    }

    public boolean isActionPresentForSteerType(Action action, SteerType steerType) {
        return true;
    }

    @Override
    public void update(DeviceView view) {
        // The view must be the HueLightViewI built by getControlViewForAction, otherwise the cast
        // throws ClassCastException.
        HueLightViewI hueLightView = (HueLightViewI) view;
        int hue = hueLightView.getHue();
        int saturation = hueLightView.getSaturation();
        int intensity = hueLightView.getIntensity();
        int timer = hueLightView.getTimeInSeconds();
        int temperature = hueLightView.getTemperatureColor();
        EPOSDevicesStates.HueColorState colorState = hueLightView.getColorState();
        // The label is built from the same values that are sent, so the stored command text
        // matches the command itself.
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(colorState, intensity, temperature, new float[]{hue, saturation, intensity}, timer));
        // Only HS and CT send a command, and any other mode leaves the device unchanged.
        switch (colorState) {
            case HS:
                setHueSaturationBrightnessIntensity(hue, saturation, intensity, timer, label);
                break;
            case CT:
                setTemperatureColorAndIntensity(temperature, intensity, timer, label);
                break;
            default:
                break;
        }
    }

    /**
     * The icon name is the device's default resource name plus "_" plus the intensity mapped by
     * DeviceStateUtils. At value 0 the plain off image is returned, with no colour dot and no
     * timer text.
     */
    public static Bitmap getImageForHueLight(Device device, EPOSDevicesStates.HueColorState colorState, int hue, int saturation, int intensity, int temperature, EPOSDevicesStates.HueLampType type, int timer) {
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        float scale = Connexoon.CONTEXT.getResources().getDisplayMetrics().density;

        int value = DeviceStateUtils.getValueForDeviceStateValue(intensity);
        resourceName += "_" + value;
        if (value == 0)
            return DeviceImageHelper.getBitmapForResourceName(resourceName);

        int resId = DeviceImageHelper.getIdentifierForResourceName(resourceName);

        if (resId > 0) {
            // Resource bitmaps are drawn on through a Canvas, which needs a mutable bitmap, so a
            // mutable copy is made first.
            Bitmap bb = DeviceImageHelper.getBitmapForResourceId(resId).copy(DeviceImageHelper.BITMAP_CONFIG, true);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas canvas = new Canvas(bb);

            int color = DimmerHueHelper.getImageColorForHueLamp(colorState, hue, saturation, temperature);

            paint.setColor(color);

            // A dot with a 10dp radius is drawn in the centre of the icon, in the colour
            // DimmerHueHelper derives from the mode and the values.
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, 10 * scale, paint);

            Paint textPaint = null;

            if (timer != 0) {
                // timer / 60 is integer division, done before Math.round, so the minutes are
                // truncated. For example, 90 s shows "1'" and 600 s shows "10'".
                String time = Math.round(timer / 60) + "'";
                // The width and height products are divided as ints before becoming floats. A
                // width of 100 gives x = 75, and a height of 100 gives y = 25.
                float x = bb.getWidth() * 6 / 8;
                float y = bb.getHeight() * 1 / 4;
                if (timer == 600)
                    x = bb.getWidth() * 3 / 5;
                textPaint = new Paint();
                textPaint.setTextSize(12 * scale);
                textPaint.setColor(Color.BLACK);
                canvas.drawText(time, x, y, textPaint);
            }
            return bb;
        } else {
            // When no resource matches the built name, the image is loaded by name without the
            // overlay.
            return DeviceImageHelper.getBitmapForResourceName(resourceName);
        }
    }

    @Override
    public Action getCurrentAction() {
        // Rebuilds the live state as a single Action. Any mode other than HS or CT gives no
        // commands, so the method returns null.
        EPOSDevicesStates.HueColorState colorState = getCurrentMode();
        List<Command> newCommands = new ArrayList<>();
        switch (colorState) {
            case HS:
                newCommands.addAll(DeviceCommandUtils.getCommandsForHueSaturationLight(getCurrentHue(), getCurrentSaturation(), getCurrentIntensity(), getTimer()));
                break;
            case CT:
                // The temperature is capped at 6500 before the command is built. For example, 7000
                // is sent as 6500, and 3000 is sent unchanged.
                int temp = getCurrentTemperature() > 6500 ? 6500 : getCurrentTemperature();
                newCommands.addAll(DeviceCommandUtils.getCommandForLightTemperatureAndIntensity(temp, getCurrentIntensity(),
                        getTimer()));
                break;
            default:
                break;
        }

        if (newCommands.size() < 1)
            return null;

        Action action = new Action(getDeviceUrl());
        action.setCommands(newCommands);
        return action;
    }

    /**
     * Returns the second parameter, in seconds, of the first setIntensityWithTimer command found
     * among the executed actions. Returns 0 when there are no executed actions, no such command,
     * or fewer than two parameters. Any action whose command list is null ends the search with 0,
     * even if a later action holds a timer. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getTimer() {

        List<Action> execActions = getCurrentExecutedActions();
        if (execActions == null)
            return 0;

        for (Action a : execActions) {
            List<Command> commands = a.getCommands();
            if (commands == null)
                return 0;

            for (Command cmd : commands) {
                if (cmd.getCommandName().equals("setIntensityWithTimer")) {
                    //we need timer second parameter
                    List<CommandParameter> params = cmd.getParameters();
                    if (params != null && params.size() > 1) {
                        String timer = params.get(1).getValue();
                        return Integer.parseInt(timer);
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean automated) {
        return null;
    }
}
