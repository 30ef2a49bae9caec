/*
 * Adapts a light with hue, saturation and intensity control, but no colour-temperature mode, to
 * the app's device, ambiance and timer interfaces. The hue, saturation, intensity and timer values
 * come either from the device's current state (with getTimer) or from an Action. They feed the
 * HueLightViewI editor, the text built by getCommandLabel and the icon drawn by
 * getImageForHueLight. update reads the edited values back from that view and applies them through
 * applySetHueSaturationBrightnessIntensity. getCurrentAction always rebuilds a hue/saturation
 * command set from the live state.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.DimmerHueSaturationLight;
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

public class CDimmerHueSaturationLight extends DimmerHueSaturationLight implements CDevice, CAmbianceDevice, ITimerDevice {

    public CDimmerHueSaturationLight(JSONObject data) {
        super(data);
    }

    /**
     * No mode or temperature is given to the editor, because this light offers only hue and
     * saturation.
     */
    public View getControlViewForAction(Context context, Action actionOrNull, SteerType steerType) {

        int hue;
        int timer;
        int saturation;
        int intensity;
        if (actionOrNull == null) {
            hue = getCurrentHue();
            saturation = getCurrentSaturation();
            intensity = getCurrentIntensity();
            timer = getTimer();
        } else {
            hue = getHueFromAction(actionOrNull);
            saturation = getSaturationFromAction(actionOrNull);
            intensity = getIntensityFromAction(actionOrNull);
            timer = getTimerForAction(actionOrNull);
        }

        HueLightViewI view = new HueLightViewI(context);
        view.initData(hue, saturation, intensity, timer);
        view.setType(HueLightWidgetType.DimmerHueSaturationLight, getLampType());
        return view.initializeWithAction(this, actionOrNull, steerType);
    }

    /**
     * Intensity 0 gives the hue-specific off text. Otherwise the "set at" text has ${intensity}
     * replaced, and " - " plus the colour name is added when ColorUtilsHue finds one. Saturation
     * and intensity in hsv are on 0..100 and are divided by 100 for Color.HSVToColor. For example,
     * {0, 100, 100} becomes full red.
     */
    public static String getCommandLabel(int intensity, int timer, float[] hsv) {

        String label;
        if (intensity == 0) {
            label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik2_hue_hue_js_commands_off);

        } else {
            String colorName = ColorUtilsHue.getInstance().getColorNameFromColor(Color.HSVToColor(new float[]{hsv[0], hsv[1] / 100f, hsv[2] / 100f}));
            label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_setat);
            label = label.replace("${intensity}", intensity + "");

            if (!TextUtils.isEmpty(colorName)) {
                label += " - ";
                label += colorName;
            }
        }

        // The timer text follows the same rule as the label: it is added only when a label exists
        // for that duration, and joined with " - ".
        if (timer != 0) {
            if (DeviceHelper.getLabelForTimer(timer) != null) {
                if (label.length() != 0)
                    label += " - ";
                label += DeviceHelper.getLabelForTimer(timer);
            }
        }
        return label;
    }

    public String getActionName(Action action, boolean withUserName) {

        int intensity = getIntensityFromAction(action);
        // The timer comes from getTimerForAction, the same source the editor and the icon use.
        int timer = getTimerForAction(action);
        float[] hsv = new float[3];
        hsv[0] = getHueFromAction(action);
        hsv[1] = getSaturationFromAction(action);
        hsv[2] = getIntensityFromAction(action);

        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(intensity, timer, hsv), withUserName);
    }

    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    public Bitmap createImageToShowForAction(Action actionOrNull) {
        // The mode is always UNKNOWN and the temperature is always -1, because this light has
        // neither. In this class's getImageForHueLight, the timer comes before the lamp type.
        EPOSDevicesStates.HueColorState colorState = EPOSDevicesStates.HueColorState.UNKNOWN;
        if (actionOrNull == null) {
            int timer = getTimer();
            return getImageForHueLight(this, colorState, getCurrentHue(), getCurrentSaturation(), getCurrentIntensity(), -1, timer, getLampType());
        } else {
            int timer = getTimerForAction(actionOrNull);
            return getImageForHueLight(this, colorState, getHueFromAction(actionOrNull), getSaturationFromAction(actionOrNull), getIntensityFromAction(actionOrNull), -1, timer, getLampType());
        }
    }

    @Override
    public int getResourceColorId() {
        return LORVIVIK_YELLOW;
    }

    public CDeviceDataSource getDeviceDataSource() {
        return new DSDefault();
    }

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
        // The cast requires the HueLightViewI made by getControlViewForAction. The variable holds
        // the view, and hue_ holds its hue value.
        HueLightViewI hue = (HueLightViewI) view;
        int hue_ = hue.getHue();
        int saturation = hue.getSaturation();
        int intensity = hue.getIntensity();
        // The label is built from the same intensity, timer and colour values that are applied
        // next, so the text matches the command.
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(hue.getIntensity(), hue.getTimeInSeconds(), new float[]{hue_, saturation, intensity}));
        applySetHueSaturationBrightnessIntensity(hue_, saturation, intensity, hue.getTimeInSeconds(), label);
    }

    /**
     * The icon name is the default resource name plus "_" plus the intensity mapped by
     * DeviceStateUtils. Value 0, or a name with no matching resource, returns the plain image.
     * Otherwise a mutable copy gets a 10dp dot in the colour from DimmerHueHelper.
     */
    public static Bitmap getImageForHueLight(Device device, EPOSDevicesStates.HueColorState colorState, int hue, int saturation, int intensity, int temperature, int timer, EPOSDevicesStates.HueLampType type) {
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        float scale = Connexoon.CONTEXT.getResources().getDisplayMetrics().density;

        int value = DeviceStateUtils.getValueForDeviceStateValue(intensity);
        resourceName += "_" + value;
        if (value == 0)
            return DeviceImageHelper.getBitmapForResourceName(resourceName);

        int resId = DeviceImageHelper.getIdentifierForResourceName(resourceName);

        if (resId > 0) {
            Bitmap bb = DeviceImageHelper.getBitmapForResourceId(resId).copy(DeviceImageHelper.BITMAP_CONFIG, true);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas canvas = new Canvas(bb);

            int color = DimmerHueHelper.getImageColorForHueLamp(colorState, hue, saturation, temperature);

            paint.setColor(color);

            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, 10 * scale, paint);

            Paint textPaint = null;

            if (timer != 0) {
                // Integer division comes before Math.round, so the minutes are truncated. For
                // example, 150 s shows "2'".
                String time = Math.round(timer / 60) + "'";
                // The position is computed in int arithmetic. A 96-pixel-wide icon gives x = 72,
                // or x = 57 when the timer is exactly 600 s.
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
            return DeviceImageHelper.getBitmapForResourceName(resourceName);
        }

    }

    /**
     * Unlike the HS/CT light, this class has no mode check, so it never returns null and always
     * produces hue/saturation commands.
     */
    public Action getCurrentAction() {
        List<Command> commands = new ArrayList<Command>();
        commands.addAll(DeviceCommandUtils.getCommandsForHueSaturationLight(getCurrentHue(), getCurrentSaturation(), getCurrentIntensity(), getTimer()));
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    /**
     * Returns the second parameter of the first setIntensityWithTimer command among the executed
     * actions, or 0. Any action whose command list is null stops the search with 0. A non-numeric
     * value makes Integer.parseInt throw NumberFormatException.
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
