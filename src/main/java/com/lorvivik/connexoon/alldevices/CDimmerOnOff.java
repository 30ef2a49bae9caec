/*
 * Adapts a dimmer with a separate on/off state to the app's device interfaces. It derives an
 * intensity, an on/off state and a timer either from the live device state or from an Action, and
 * uses them to pick an image, build a label and send commands. Images are chosen by snapping the
 * intensity to a few fixed levels, and a minutes overlay is drawn when a timer runs. The running
 * timer is recovered from executed setIntensityWithTimer or onWithTimer commands.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.DimmerOnOff;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.DimmerOnOffView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.device.interfaces.ITimerDevice;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CDimmerOnOff extends DimmerOnOff implements CDevice, ITimerDevice, CAmbianceDevice {
    public CDimmerOnOff(JSONObject object) {
        super(object);
    }


    @Override
    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        int intensity;
        EPOSDevicesStates.OnOffState onOffState = EPOSDevicesStates.OnOffState.UNKNOWN;
        int timer;
        // A null action means the live device state; otherwise the values are decoded from the
        // action, so previews match what the action would do.
        if (action == null) {
            intensity = getCurrentIntensity();
            onOffState = getCurrentOnOffState();
            timer = getTimer();
        } else {
            intensity = getIntensityFromAction(action);
            onOffState = getOnOffStateFromAction(action);
            timer = getTimerForAction(action);
        }
        return getImageForDimmerOnOff(this, intensity,onOffState,timer);
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        return new DimmerOnOffView(context).initializeWithAction(this, action, steerType);
    }

    @Override
    public Action getCurrentAction() {
        List<Command> commands = new ArrayList<>();

        Command command;
        // Only OFF maps to the off command; otherwise the current level is turned into a command
        // with timer 0.
        if (getCurrentOnOffState() == EPOSDevicesStates.OnOffState.OFF) {
            command = DeviceCommandUtils.getOffCommand();
        } else {
            command = DeviceCommandUtils.getCommandForDimmerOnOff(getCurrentIntensity(),0);
        }
        // When DeviceCommandUtils returns no command, the method returns null rather than an empty
        // action, so callers must handle a null snapshot.
        if (command != null) {
            commands.add(command);

            Action action = new Action(getDeviceUrl());
            action.setCommands(commands);
            return action;
        }
        return null;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        return new DSDefault();
    }


    @Override
    public int getTimer() {
        // Returns the first timer found across the executed actions, in action order and then
        // command order; it returns 0 when there are none.
        List<Action> actions = getCurrentExecutedActions();
        if (actions == null) {
            return 0;
        }

        for (Action action : actions) {
            List<Command> commands = action.getCommands();
            if (commands != null) {
                for (Command command : commands) {
                    if (command.getCommandName().equals("setIntensityWithTimer")) {
                        List<CommandParameter> parameters = command.getParameters();
                        // setIntensityWithTimer keeps its timer at index 1, after the intensity.
                        if (parameters != null && parameters.size() > 1) {
                            return Integer.parseInt(parameters.get(1).getValue());
                        }
                    } else if (command.getCommandName().equals("onWithTimer")) {
                        // onWithTimer keeps its timer at index 0.
                        List<CommandParameter> parameters = command.getParameters();
                        if (parameters != null) {
                            return Integer.parseInt(parameters.get(0).getValue());
                        }
                    }
                }
            } else {
                // An action with no command list stops the scan with 0, even if later actions hold
                // a timer.
                return 0;
            }
        }

        return 0;
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean off) {return null;}

    @Override
    public int getWarningTextId() {return -1;}

    @Override
    public int getResourceColorId() {
        return LORVIVIK_YELLOW;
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
    public String getActionName(Action action, boolean withUserName) {
        int intensity = getIntensityFromAction(action);
        EPOSDevicesStates.OnOffState onOffState = getOnOffStateFromAction(action);
        int timer = DeviceHelper.getTimerFromAction(action);
        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(onOffState, timer,intensity),withUserName);
    }

    @Override
    public void update(DeviceView view) {
        DimmerOnOffView dimmerOnOffView = (DimmerOnOffView)view;
        // The label is built once from the same view values that choose between the off and
        // intensity commands, so the label and the sent command agree.
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(dimmerOnOffView.isOff(), dimmerOnOffView.getTimerInSeconds(),
                dimmerOnOffView.getIntensity()));
        // Turning off passes timer 0 to setOnOff; otherwise both the view's intensity and its
        // timer are sent.
        if (dimmerOnOffView.isOff()) {
            setOnOff(EPOSDevicesStates.OnOffState.OFF,0, label);
        } else {
            setIntensity(dimmerOnOffView.getIntensity(), dimmerOnOffView.getTimerInSeconds(), label);
        }
    }

    /**
     * get the label for commands
     */
    public static String getCommandLabel(boolean off, int timer, int intensity)
    {
        return getCommandLabel(off ? EPOSDevicesStates.OnOffState.OFF : EPOSDevicesStates.OnOffState.ON,timer,intensity);
    }
    /**
     * Unlike CDimmerLight's label, both 99 and 100 read as on, and intensity 0 while ON reads as
     * set at 0 rather than off. Example: ON, 35, 300 seconds gives the set-at text with 35, then "
     * - " and the timer label.
     */
    public static String getCommandLabel(EPOSDevicesStates.OnOffState onOffState, int timer, int intensity) {
        if (onOffState == EPOSDevicesStates.OnOffState.OFF) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_off);
        }

        String intensityLabel;
        if (intensity == 100 || intensity == 99) {
            intensityLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_on);
        } else {
            intensityLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_setat).replace("${intensity}", "" + intensity);
        }

        if (timer != 0 && DeviceHelper.getLabelForTimer(timer) != null) {
            intensityLabel += " - " + DeviceHelper.getLabelForTimer(timer);
        }
        return intensityLabel;
    }

    /**
     * get the image for dimmer onOff and timer
     */
    public static Bitmap getImageForDimmerOnOff(Device device, int intensity, EPOSDevicesStates.OnOffState onOffState, int timer) {
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        // UNKNOWN is drawn like OFF, so a device whose state is not yet known shows the _on_0
        // image.
        if (onOffState == EPOSDevicesStates.OnOffState.OFF || onOffState == EPOSDevicesStates.OnOffState.UNKNOWN) {
            resourceName += "_on_0";
        } else {
            resourceName += "_on";

            // The intensity is snapped to an available image. 99 or more becomes 100, a non-zero
            // value below 20 becomes 10, 20 to 49 becomes 25, 50 to 69 becomes 50, and 70 to 98
            // becomes 75. For example, 35 gives the suffix _on_25.
            if (intensity >= 99) {
                intensity = 100;
            }
            if (intensity != 100) {
                if (intensity == 0) {
                    intensity = 0;
                } else if (intensity < 20) {
                    intensity = 10;
                } else if (intensity < 50) {
                    intensity = 25;
                } else if (intensity < 70) {
                    intensity = 50;
                } else {
                    intensity = 75;
                }
            }
            resourceName += "_" + intensity;

            // The badge needs an explicit ON state, a non-zero snapped intensity and a non-zero
            // timer; the minutes text uses integer division, so 90 seconds shows 1'.
            if (timer != 0 && intensity != 0 && onOffState == EPOSDevicesStates.OnOffState.ON) {
                // timer
                String timeStr = Math.round(timer / 60) + "'";
                DisplayMetrics metrics = Connexoon.CONTEXT.getResources().getDisplayMetrics();
                float scale = metrics.density;

                int resId = DeviceImageHelper.getIdentifierForResourceName(resourceName);
                // A resId of 0 or less means no drawable has that name, so the code falls back to
                // the name-based loader; the copy is needed because Canvas can only draw on a
                // mutable bitmap.
                if (resId > 0) {
                    Bitmap bitmap = DeviceImageHelper.getBitmapForResourceId(resId);

                    // mutable bitmap
                    bitmap = bitmap.copy(DeviceImageHelper.BITMAP_CONFIG, true);

                    // The text starts at 1/10 of the width, or 1/20 when the timer is exactly 10
                    // seconds, and at 1/2 plus 1/8 of the height; the font is 12 scaled by screen
                    // density.
                    float left = bitmap.getWidth() * 1 / 10;
                    float top = bitmap.getHeight() * 1 / 2;
                    if (timer == 10) {
                        left = bitmap.getWidth() * 1 / 20;
                    }
                    top += bitmap.getHeight() * 1 / 8;

                    Paint paint = new Paint();
                    paint.setTextSize(12.0f * scale);
                    paint.setColor(Color.BLACK);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawText(timeStr, left, top, paint);

                    return bitmap;
                }
            }
        }

        return DeviceImageHelper.getBitmapForResourceName(resourceName);
    }
}
