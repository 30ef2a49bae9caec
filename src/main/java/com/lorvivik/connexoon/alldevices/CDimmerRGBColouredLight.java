/*
 * Adapts an RGB dimmable light to the app's device interfaces. It renders the light's state as an
 * icon, builds control views and labels, rebuilds the current state as an action, and sends the
 * user's choice back. Colours are handled in a stored form where the intensity is already folded
 * into the RGB values: getRealRGB undoes that for display, and getRGBWithIntensity applies it
 * before sending. The icon and the control view share one derivation. They start from the live
 * state when the action is null, or from the given action otherwise, then take the intensity and
 * scale the colour back to full brightness. Timer values are read from the parameters of timed
 * commands in the actions currently being executed.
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
import com.drarefen.epos.device.overkiz.DimmerRGBColouredLight;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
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

/**
 * The Class CDimmerRGBColouredLight.
 */
public class CDimmerRGBColouredLight extends DimmerRGBColouredLight implements CDevice, CAmbianceDevice, ITimerDevice {
    public CDimmerRGBColouredLight(JSONObject json) {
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
        // A null action means the live device state, so colour and timer both come from current
        // values rather than from the action's commands.
        boolean isCurrentAction = a == null;
        int[] rgb = isCurrentAction ? getCurrentRGBIntensity() : getRGBIntensityFromAction(a);
        int h = isCurrentAction ? getTimer() : getTimerForAction(a);

        // The live intensity is the default. An action overrides it with its own
        // LightIntensityState, or else with the HSV value of its colour; for example, a stored
        // (128,0,0) gives 50.
        int intensity = getCurrentIntensity();
        if (a != null) {
            intensity = isStatePresentInAction(a, "core:LightIntensityState")
                    ? getIntensityFromAction(a)
                    : getIntensityFromRGB(rgb[0], rgb[1], rgb[2]);
        }

        // With intensity 50, a stored (128,0,0) becomes (255,0,0), so the icon dot shows the hue
        // at full strength while the intensity still picks the drawable.
        int[] realRGB = getRealRGB(rgb[0], rgb[1], rgb[2], intensity);
        return getImageForRGBLight(this, realRGB[0], realRGB[1], realRGB[2], intensity, h);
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

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CAmbianceDevice#getWarningTextId()
     */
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
        // Always available
        return true;
    }

    /**
     * Uses the same colour and intensity derivation as createImageToShowForAction. The view then
     * receives the full-brightness colour and the intensity as separate values, in hue/saturation
     * mode.
     */
    @Override
    public View getControlViewForAction(final Context c, final Action a, SteerType s) {
        boolean isCurrentAction = a == null;
        int[] rgb = isCurrentAction ? getCurrentRGBIntensity() : getRGBIntensityFromAction(a);
        int h = isCurrentAction ? getTimer() : getTimerForAction(a);

        int intensity = getCurrentIntensity();
        if (a != null) {
            if(isStatePresentInAction(a, "core:LightIntensityState")) {
                intensity = getIntensityFromAction(a);
            } else {
                intensity = getIntensityFromRGB(rgb[0], rgb[1], rgb[2]);
            }
        }

        int[] realRGB = getRealRGB(rgb[0], rgb[1], rgb[2], intensity);
        int color = Color.rgb(realRGB[0], realRGB[1], realRGB[2]);

        HueLightViewI view = new HueLightViewI(c);
        view.initData(color, intensity, h);
        view.setType(HueLightWidgetType.DimmerRGBColouredLight, false);
        view.setMode(EPOSDevicesStates.HueColorState.HS);
        return view.initializeWithAction(this, a, s);
    }

    /** Detection if state is present in an action */
    private boolean isStatePresentInAction(Action a, String name) {
        // A null action or an action with no state list counts as not having the state, so callers
        // fall back to deriving the intensity from RGB.
        if(a == null) {
            return false;
        }

        List<DeviceState> states = getStateFromAction(a);
        if(states == null) {
            return false;
        }

        // Names are compared without regard to case, and the first match ends the search.
        for(DeviceState s : states) {
            if(s.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CDevice#getCurrentAction()
     */
    @Override
    public Action getCurrentAction() {
        // The current state is rebuilt as a single setRGB-style command whose colour is the
        // stored one, which already carries the intensity, e.g. red at 50 is stored as (128,0,0).
        int[] rgb = getCurrentRGBIntensity();
        int time = getTimer();

        List<Command> commands = new ArrayList<Command>(1);
        Command cmd = DeviceCommandUtils.getCommandForRGB(rgb[0], rgb[1], rgb[2], time);
        commands.add(cmd);

        Action currentState = new Action(getDeviceUrl());
        currentState.setCommands(commands);

        return currentState;
    }

    /**
     * Builds the label from the level. 0 gives the "off" text with no colour name, 100 gives the
     * "on" text, and any other level fills ${intensity} in the "set at" pattern; for example, 40
     * becomes that text with 40 inserted.
     */
    public static String getCommandLabel(int r, int g, int b, int level, int timer) {
        // Base
        String s;
        if (level == 0) {
            s = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_off);
        } else {
            if (level == 100) {
                s = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_on);
            } else {
                String pattern = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_setat);
                s = pattern.replace("${intensity}", level + "");
            }
            // +Color
            String color = ColorUtilsHue.getInstance().getColorNameFromColor(Color.rgb(r, g, b));
            // The colour name is appended only for a level other than 0, and only when a name is
            // found for the exact RGB.
            if (!TextUtils.isEmpty(color)) {
                s = s + " - " + color;
            }
        }
        // +Timer
        if (timer != 0 && DeviceHelper.getLabelForTimer(timer) != null) {
            // The separator is added only after non-empty text, so a label with nothing before the
            // timer does not start with " - ".
            if(s.length() != 0) {
                s = s + " - ";
            }
            s = s + DeviceHelper.getLabelForTimer(timer);
        }
        return s;
    }

    /**
     * Picks a drawable named after the device's default resource name plus the converted
     * intensity. It then draws the colour as a dot at its centre and, when a timer is set, a
     * minute mark near the top right.
     */
    public static Bitmap getImageForRGBLight(Device device, int r, int g, int b, int intensity, int time) {
        Float scale = Connexoon.CONTEXT.getResources().getDisplayMetrics().density;
        String deviceBaseName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        int ii = DeviceStateUtils.getValueForDeviceStateValue(intensity);
        String defaultDrawableName = deviceBaseName + "_" + ii;
        // Turned Off
        if (ii == 0) {
            // When the converted intensity is 0, or no resource exists for the composed name, the
            // bitmap is looked up by name and returned with no dot or text.
            return DeviceImageHelper.getBitmapForResourceName(defaultDrawableName);
        }

        // Diode
        int diodeResId = DeviceImageHelper.getIdentifierForResourceName(defaultDrawableName);

        if (diodeResId <= 0) {
            return DeviceImageHelper.getBitmapForResourceName(defaultDrawableName);
        }
        Bitmap diode = DeviceImageHelper.getBitmapForResourceId(diodeResId);
        // The decoded bitmap is copied as mutable, because Canvas can only draw on a mutable
        // bitmap.
        Bitmap finalBitmap = diode.copy(DeviceImageHelper.BITMAP_CONFIG, true);
        // A pure black colour leaves the plain diode, with no dot and no timer text.
        if (r == 0 && g == 0 && b == 0) {
            return finalBitmap;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(r, g, b));
        Canvas canvas = new Canvas(finalBitmap);
        float startX = canvas.getWidth() / 2;
        float startY = canvas.getHeight() / 2;
        // The dot radius is 9 density-independent pixels, converted with the screen density; at
        // density 2 it is 18 pixels.
        Float radius = 9.f * scale;
        canvas.drawCircle(startX, startY, radius, paint);
        if (time == 0) {
            return finalBitmap;

        }

        // Integer division truncates before rounding, so 90 seconds shows "1'" and 600 seconds
        // shows "10'".
        String minute = Math.round(time / 60) + "'";
        float xPos = finalBitmap.getWidth() * 6 / 8;
        float yPos = finalBitmap.getHeight() / 4;

        // Only exactly 600 seconds moves the text start from 3/4 to 3/5 of the width; every other
        // nonzero time uses 3/4.
        if (time == 600) {
            xPos = finalBitmap.getWidth() * 3 / 5;
        }

        Paint textPaint = new Paint();
        textPaint.setTextSize(12 * scale);
        textPaint.setColor(Color.BLACK);
        canvas.drawText(minute, xPos, yPos, textPaint);
        return finalBitmap;
    }

    /** Scales an RGB value stored with its intensity back to full brightness */
    public static int[] getRealRGB(int r, int g, int b, int intensity) {
        // Intensity 0 returns black directly rather than the default yellow, because this early
        // return skips convertIfBlack.
        if (intensity == 0) {
            return new int[]{0, 0, 0};
        }
        // Channels are multiplied by 100/intensity and clamped. For example, (128,0,0) at 50 gives
        // factor 2.0, so 256 is clamped to 255 and the result is (255,0,0).
        float factor = 100.0F / intensity;
        return convertIfBlack(new int[]{rangeCheck(Math.round(r * factor), 0, 255), rangeCheck(Math.round(g * factor), 0, 255),
                rangeCheck(Math.round(b * factor), 0, 255)});
    }

    /** Scales an RGB value down by the given intensity (0-100) */
    public static int[] getRGBWithIntensity(int r, int g, int b, int intensity) {
        // Each channel is multiplied by intensity/100 and rounded. For example, (255,0,0) at 50
        // gives 127.5, which rounds to (128,0,0). At intensity 0 all channels become 0, so the
        // result is the default yellow.
        float factor = intensity / 100.0F;
        return convertIfBlack(new int[]{rangeCheck(Math.round(r * factor), 0, 255), rangeCheck(Math.round(g * factor), 0, 255),
                rangeCheck(Math.round(b * factor), 0, 255)});
    }

    /** Intensity (0-100) taken from the HSV value of the color */
    public static int getIntensityFromRGB(int r, int g, int b) {
        // The HSV value component is max(r,g,b)/255. For example, (128,0,0) gives 0.502, which
        // rounds to 50, and pure black gives 0.
        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        return Math.round(hsv[2] * 100.0F);
    }

    /** Black is replaced by a default yellow */
    public static int[] convertIfBlack(int[] rgb) {
        // Only an exact (0,0,0) is replaced; near-black values such as (1,0,0) pass through
        // unchanged.
        return rgb[0] == 0 && rgb[1] == 0 && rgb[2] == 0 ? new int[]{255, 227, 0} : rgb;
    }

    /**
     * Clamps the value into [min, max], returning min below the range and max above it.
     */
    public static int rangeCheck(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.CDevice#getResourceColorId()
     */
    @Override
    public int getResourceColorId() {
        return LORVIVIK_YELLOW;
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.device.interfaces.ITimerDevice#getTimer()
     */
    @Override
    public int getTimer() {
        // With no executed actions the timer is 0.
        List<Action> currentExecutedActions = getCurrentExecutedActions();
        if (currentExecutedActions == null) {
            return 0;
        }
        // Actions and their commands are scanned in order, and the first timed command with enough
        // parameters decides the result. An action whose command list is null ends the whole
        // search with 0.
        for (Action action : currentExecutedActions) {
            // Command parsing
            List<Command> commands = action.getCommands();

            if (commands == null) {
                return 0;
            }

            for (Command cmd : commands) {
                // For setRGBWithTimer the timer is the fourth parameter. A command with too few
                // parameters is skipped and the scan continues.
                if (cmd.getCommandName().equals("setRGBWithTimer")) {
                    List<CommandParameter> prms = cmd.getParameters();
                    if ((prms != null) && (prms.size() > 3)) {
                        // Integer.parseInt throws NumberFormatException if the parameter value is
                        // not a plain integer.
                        return Integer.parseInt(prms.get(3).getValue());
                    }
                    continue;
                }
                // For setIntensityWithTimer the timer is the second parameter; for onWithTimer it
                // is the first.
                if (cmd.getCommandName().equals("setIntensityWithTimer")) {
                    List<CommandParameter> prms = cmd.getParameters();
                    if ((prms != null) && (prms.size() > 1)) {
                        return Integer.parseInt(prms.get(1).getValue());
                    }
                    continue;
                }
                if (cmd.getCommandName().equals("onWithTimer")) {
                    List<CommandParameter> prms = cmd.getParameters();
                    if ((prms != null) && (prms.size() > 0)) {
                        return Integer.parseInt(prms.get(0).getValue());
                    }
                }
            }

        }
        return 0;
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
        // The intensity is first read from the action's commands. If the action has no
        // LightIntensityState, it is replaced by the HSV value of the action's colour, matching
        // the icon and control view.
        int t = getTimerForAction(a);
        int scale = getIntensityFromAction(a);
        int[] rgb = getRGBIntensityFromAction(a);
        if(!isStatePresentInAction(a, "core:LightIntensityState")) {
            scale = getIntensityFromRGB(rgb[0], rgb[1], rgb[2]);
        }
        String text = CDimmerRGBColouredLight.getCommandLabel(rgb[0], rgb[1], rgb[2], scale, t);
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
        HueLightViewI v = (HueLightViewI) view;
        final int timeInSeconds = v.getTimeInSeconds();
        final int lightLevel = v.getIntensity();
        final int[] rgb = v.getRGB();
        int r = rgb[0];
        int g = rgb[1];
        int b = rgb[2];
        // The view's full colour is folded with the level into the stored form, while the label
        // below is built from the unscaled colour so the colour name matches what the user picked.
        int[] color = getRGBWithIntensity(r, g, b, lightLevel);
        String label = DeviceHelper.getLabelForDeviceView(this, CDimmerRGBColouredLight.getCommandLabel(rgb[0], rgb[1], rgb[2], lightLevel, timeInSeconds));

        // Level 0 sends an intensity command instead of a colour command, because the colour path
        // would turn the all-zero result into the default yellow.
        if (lightLevel == 0) {
            setIntensity(lightLevel, label);
            return;
        }
        setRGBWithTimer(color, timeInSeconds, label);
    }
}
