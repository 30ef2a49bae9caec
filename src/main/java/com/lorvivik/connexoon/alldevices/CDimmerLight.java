/*
 * Adapts a dimmable light to the app's device interfaces. It turns either the live device state or
 * a given Action into an intensity, a timer and an on/off state, and from those it builds the
 * device image, the action label and the Action or Command list sent to the device. The image and
 * label logic sit in static helpers, so they can be called without an instance. A Z-Wave level of
 * 99 is raised to 100 before imaging and labelling. The timer for the live state is read back from
 * the second parameter of a running setIntensityWithTimer command, which is the same slot
 * getCommandForIntensity writes the timer into.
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
import com.drarefen.epos.device.overkiz.DimmerLight;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.models.DelayCommand;
import com.drarefen.epos.models.Protocol;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.DimmerLightView;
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
import com.lorvivik.drarefen.view.hue.HueLightViewI;
import com.lorvivik.drarefen.view.hue.HueLightWidgetType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CDimmerLight extends DimmerLight implements CDevice, ITimerDevice, CAmbianceDevice {
    public CDimmerLight(JSONObject object) {
        super(object);
    }

    @Override
    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        int intensity;
        int timer;
        EPOSDevicesStates.OnOffState onOffState = EPOSDevicesStates.OnOffState.UNKNOWN;

        // A null action means the image shows the live device state; otherwise all three values
        // are decoded from the action, so the same code can preview a scheduled or grouped action.
        if (action == null) {
            intensity = getCurrentIntensity();
            timer = getTimer();
            onOffState = getCurrentOnOffState();
        } else {
            intensity = getIntensityFromAction(action);
            timer = getTimerForAction(action);
            onOffState = getOnOffStateFromAction(action);
        }
        // A Z-Wave reading of 99 is raised to 100 here so it picks the same image as full
        // intensity.
        if (isProtocol(Protocol.ZWAVE) && intensity == 99) {
            intensity = 100;
        }

        return getImageForDimmerLightPosition(this,intensity,timer,onOffState);
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        int intensity;
        int timer;
        EPOSDevicesStates.OnOffState onOffState;

        if (action == null) {
            intensity = getCurrentIntensity();
            timer = getTimer();
            onOffState = getCurrentOnOffState();

        } else {
            intensity = getIntensityFromAction(action);
            timer = getTimerForAction(action);
            onOffState = getOnOffStateFromAction(action);
        }
        if (isProtocol(Protocol.ZWAVE) && intensity == 99) {
            intensity = 100;
        }
        // An OFF state overrides any stored level, so the control starts at zero intensity with no
        // timer.
        if (onOffState == EPOSDevicesStates.OnOffState.OFF) {
            intensity = 0;
            timer = 0;
        }

        HueLightViewI hueLightViewI = new HueLightViewI(context);
        hueLightViewI.setType(HueLightWidgetType.DimmerLight, EPOSDevicesStates.HueLampType.UNKNOWN);
        hueLightViewI.initData(intensity,timer);

        return new DimmerLightView(context).initializeWithAction(this, action, steerType);
    }

    @Override
    public Action getCurrentAction() {
        List<Command> commands = new ArrayList<>();
        Command command;

        // Only an explicit OFF yields the off command; ON and UNKNOWN both rebuild a set-intensity
        // command from the current level with timer 0, so this snapshot never carries a running
        // timer.
        if (getCurrentOnOffState() == EPOSDevicesStates.OnOffState.OFF) {
            command = DeviceCommandUtils.getOffCommand();
        } else {
            command = DeviceCommandUtils.getCommandForDimmerLightIntensity(getCurrentIntensity(),
                    0,isProtocol(Protocol.ZWAVE),false);
        }
        commands.add(command);

        // The single command is wrapped in an Action addressed to this device's URL.
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);

        return action;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        return new DSDefault();
    }

    @Override
    public int getTimer() {
        // Scans the executed actions in order and returns the first setIntensityWithTimer timer it
        // finds; it returns 0 when nothing has been executed or no such command exists.
        List<Action> actions = getCurrentExecutedActions();
        if (actions == null) {
            return 0;
        }

        for (Action action : actions) {
            List<Command> commands = action.getCommands();
            // An action with no command list ends the scan with 0 instead of moving on to the next
            // action.
            if (commands == null) {
                return 0;
            }
            for (Command command : commands) {
                if (command.getCommandName().equals("setIntensityWithTimer")) {
                    List<CommandParameter> parameters = command.getParameters();
                    // Index 1 holds the timer, matching getCommandForIntensity, which writes
                    // intensity, timer, then 0; a non-numeric value makes Integer.parseInt throw
                    // NumberFormatException.
                    if (parameters != null && parameters.size() > 1) {
                        return Integer.parseInt(parameters.get(1).getValue());
                    }
                }
            }
        }

        return 0;
    }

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
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean off) {return null;}

    @Override
    public int getWarningTextId() {return -1;}

    @Override
    public String getActionName(Action action, boolean withUserName) {
        int intensity = getIntensityFromAction(action);
        EPOSDevicesStates.OnOffState onOffState = getOnOffStateFromAction(action);
        // The timer here comes from DeviceHelper rather than getTimerForAction, and the label text
        // comes from this class's static getCommandLabel.
        int timer = DeviceHelper.getTimerFromAction(action);
        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(intensity, timer, onOffState),withUserName);
    }

    @Override
    public void update(DeviceView view) {
        DimmerLightView dimmerLightView = (DimmerLightView)view;
        int intensity = dimmerLightView.getIntensity();
        // on ZWAVE, 99 is treated as full intensity
        if (isProtocol(Protocol.ZWAVE) && intensity == 99) {
            intensity = 100;
        }
        int timer = dimmerLightView.getTimeInSeconds();
        String label = DeviceHelper.getLabelForDeviceView(this,
                DimmerLightView.getCommandLabel(intensity,timer, EPOSDevicesStates.OnOffState.ON));
        // On ELIOT the Z-Wave-adjusted intensity is sent together with one delayed refresh-state
        // command (delay value 12), so the device state is read back after the change; other
        // protocols send the view's intensity as read.
        if (isProtocol(Protocol.ELIOT)) {
            List<DelayCommand> delayCommands = new ArrayList<>(1);
            delayCommands.add(new DelayCommand(DeviceCommandUtils.getCommandForRefreshState(),Protocol.ELIOT,
                    Connexoon.CONTEXT.getString(R.string.vendor_lorvivik_io_alarm_alarm_js_commands_refreshstate),
                    12));
            applySetIntensity(intensity,timer,delayCommands,label);
        }else {
            applySetIntensity(dimmerLightView.getIntensity(), timer, label);
        }
    }

    /**
     * get the label for commands
     */
    public static String getCommandLabel(int intensity, int timeInSeconds) {
        return getCommandLabel(intensity,timeInSeconds,EPOSDevicesStates.OnOffState.ON);
    }
    /**
     * Example: ON, intensity 40, 120 seconds gives the set-at text with ${intensity} replaced by
     * 40, then " - " and the timer label. Intensity 100 gives the on text and 0 gives the off
     * text. The timer part is added only when the timer is non-zero and DeviceHelper returns a
     * label for it.
     */
    public static String getCommandLabel(int intensity, int timeInSeconds, EPOSDevicesStates.OnOffState onOffState) {
        if (onOffState == EPOSDevicesStates.OnOffState.OFF) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_off);
        }

        String intensityLabel = null;
        if (intensity == 100) {
            intensityLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_on);
        } else if (intensity == 0) {
            intensityLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_off);
        }
        if (intensityLabel == null) {
            intensityLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_setat).replace("${intensity}", "" + intensity);
        }

        if (timeInSeconds != 0 && DeviceHelper.getLabelForTimer(timeInSeconds) != null) {
            // The separator is skipped when the base text is empty, so the label never starts with
            // a dash.
            if (intensityLabel.length() != 0) {
                intensityLabel += " - ";
            }
            intensityLabel += DeviceHelper.getLabelForTimer(timeInSeconds);
        }
        return intensityLabel;
    }

    /**
     * build the commands for an intensity and an optional timer
     * @return List of commands
     */
    public static List<Command> getCommandForIntensity(boolean addRefreshCommand, int intensity, int timer) {
        List<Command> commands = new ArrayList<>();

        // Intensity 0 produces a bare off command and ignores the timer. Any other level becomes
        // setIntensity with one parameter, or setIntensityWithTimer with the parameters intensity,
        // timer and a trailing 0 when a timer is given.
        Command command = new Command();
        if (intensity == 0) {
            command.setCommandName("off");
        } else {
            CommandParameter commandParameter = new CommandParameter();
            commandParameter.setType(CommandParameter.Type.INTEGER);
            commandParameter.setValue(intensity);
            command.addParameter(commandParameter);

            if (timer != 0) {
                command.setCommandName("setIntensityWithTimer");
                commandParameter = new CommandParameter();
                commandParameter.setType(CommandParameter.Type.INTEGER);
                commandParameter.setValue(timer);
                command.addParameter(commandParameter);

                commandParameter = new CommandParameter("0", CommandParameter.Type.INTEGER);
                command.addParameter(commandParameter);
            } else {
                command.setCommandName("setIntensity");
            }
        }
        commands.add(command);
        // The optional refresh-state command is appended after the intensity command, so it comes
        // second in the list.
        if (addRefreshCommand) {
            commands.add(DeviceCommandUtils.getCommandForRefreshState());
        }

        return commands;
    }

    /**
     * get the image for dimmer light position
     * @return bitmap
     */
    public static Bitmap getImageForDimmerLightPosition(Device device, int intensity,int timerInSeconds, EPOSDevicesStates.OnOffState onOffState) {
        // The image name is the device's default resource name plus a suffix: _0 when OFF,
        // otherwise the value DeviceStateUtils maps the intensity to.
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);

        if (onOffState == EPOSDevicesStates.OnOffState.OFF) {
            resourceName += "_0";
        }else {
            resourceName+="_"+DeviceStateUtils.getValueForDeviceStateValue(intensity);

            // A minutes badge is drawn only for a non-zero timer on a non-zero intensity; the text
            // uses integer division, so 150 seconds becomes 2'.
            if (timerInSeconds != 0 && intensity != 0) {
                // timer
                String timeStr = Math.round(timerInSeconds / 60) + "'";
                DisplayMetrics metrics = Connexoon.CONTEXT.getResources().getDisplayMetrics();
                float scale = metrics.density;

                int resId = DeviceImageHelper.getIdentifierForResourceName(resourceName);
                if (resId > 0) {
                    // Canvas can only draw on a mutable bitmap, so the loaded bitmap is copied as
                    // mutable first; a resId of 0 or less skips the badge and falls back to
                    // loading the image by name.
                    Bitmap bitmap = DeviceImageHelper.getBitmap(resId);

                    // mutable bitmap
                    bitmap = bitmap.copy(DeviceImageHelper.BITMAP_CONFIG, true);

                    float left = bitmap.getWidth() * 4 / 5;
                    float top = bitmap.getHeight() * 1 / 5;
                    // The text goes at 5/6 of the width when the timer is under 10 seconds and at
                    // 4/6 otherwise, and at 1/5 plus 1/8 of the height; each fraction is computed
                    // in integer arithmetic before becoming a float.
                    if (timerInSeconds < 10) {
                        left = bitmap.getWidth() * 5 / 6;
                    } else {
                        left = bitmap.getWidth() * 4 / 6;
                    }
                    top += bitmap.getHeight() * 1 / 8;


                    Paint paint = new Paint();
                    // The font size is 12 times the display density, so the badge keeps the same
                    // physical size across screens.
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
