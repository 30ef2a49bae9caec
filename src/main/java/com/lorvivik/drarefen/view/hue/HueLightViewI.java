/*
 * Android view that lets the user pick light settings for a device and turns them into a list of
 * device commands. It inflates a layout holding a compact widget and a detail widget, and acts as
 * the listener for both. Hue, saturation, colour, colour temperature, intensity and mode come in
 * through the initData and setMode calls and through the widgets' callbacks, and are kept in
 * fields. getCommand later reads these fields and chooses commands by the widget type and, for
 * some types, the colour mode. initializeWithAction must run before getCommand, because getCommand
 * reads the stored device. Clicking the bulb, or a dialog action, switches between the compact and
 * detail widgets, and the static getCommandLabel overloads build readable labels from localized
 * templates.
 */
package com.lorvivik.drarefen.view.hue;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.DimmerColorTemperatureLight;
import com.drarefen.epos.device.overkiz.DimmerRGBColouredLight;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.Protocol;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CDimmerRGBColouredLight;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.dialog.IDeviceDetailDialog;
import com.lorvivik.connexoon.interfaces.IDeviceDetail;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.connexoon.utils.ColorUtilsHue;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to represent a widget for an HUE light
 * <p>
 * It has a widget for The HUE light operations
 * <ul>
 * <li>Changing the light colour & intensity</li>
 * </ul>
 */
public class HueLightViewI extends RelativeLayout implements DeviceView, HueLightWidget.HueLightWidgetListenerI, HueLightDetailWidgetListener, IDeviceDetail {
    private final String TAG = HueLightViewI.class.getSimpleName();
    private HueLightWidget hueLightWidget;
    private HueLightDetailWidget hueLightDetailWidget;
    private Device device;
    /**
     * Defaults to DimmerLight, so until setType is called getCommand uses the plain dimmer
     * fallback and onBulbClicked never opens the detail view.
     */
    private HueLightWidgetType type = HueLightWidgetType.DimmerLight;
    private EPOSDevicesStates.HueLampType lampType = EPOSDevicesStates.HueLampType.UNKNOWN;
    private boolean isHueDevice = true;

    /**
     * While the mode stays UNKNOWN, the temperature and hue-sat-or-CT types fall through
     * getCommand's inner switch to the dimmer fallback command.
     */
    private EPOSDevicesStates.HueColorState mMode = EPOSDevicesStates.HueColorState.UNKNOWN;
    private int temperatureColor;
    /**
     * Hue is passed to HSVToColor as degrees, saturation is a percentage divided by 100, and
     * intensity is a percentage that onProgressChanged keeps between 0 and 100.
     */
    private int mHue, mSaturation, mColor, mIntensity;
    private int timer = 0;
    /**
     * Three channel slots (red, green, blue), rewritten in place on each update; getRGB hands out
     * this same array, so callers see later changes.
     */
    private int[] mRGB = new int[3];

    private int KEY_RECETTE = R.string.vendor_lorvivik2_hue_hue_js_labels_selectrecepie;
    private int KEY_PRESETS = R.string.vendor_lorvivik2_hue_hue_js_labels_selectpreset;
    private int KEY_COLOR = R.string.vendor_lorvivik2_hue_hue_js_labels_selectcolor;
    private int KEY_WHITELIGHT = R.string.vendor_lorvivik2_hue_hue_js_labels_selectwhite;
    /**
     * The order of these labels is the order passed to the detail widget on each bulb click.
     */
    private int[] KEYS = new int[]{KEY_RECETTE, KEY_PRESETS, KEY_COLOR, KEY_WHITELIGHT};

    public HueLightViewI(Context context) {
        super(context);
        init();
    }

    public HueLightViewI(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HueLightViewI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates with attachToRoot true so that findViewById below finds both child widgets. Only
     * the compact widget's listener is set here; the detail widget gets its listener on the first
     * bulb click.
     */
    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.device_huelight_view, this, true);

        hueLightWidget = findViewById(R.id.hueWidget);
        hueLightDetailWidget = findViewById(R.id.hueLightDetail);

        hueLightWidget.registerListener(this);
    }

    /**
     * For a non hue device, we show generic LAMP
     */
    public void isNotHueDevice() {
        // Reads the device field, so it only picks a lamp image once initializeWithAction has
        // stored the device. A device of neither light class gets only the compact widget's
        // generic switch.
        isHueDevice = false;
        hueLightWidget.isNotHueDevice();
        if (device instanceof DimmerRGBColouredLight) {
            hueLightWidget.setLampImage(R.drawable.eliot_widget_icon_bulb, true);
            hueLightDetailWidget.hideLampType(false);
            hueLightDetailWidget.setHueLampImage(R.drawable.eliot_widget_icon_bulb);
        }
        if (device instanceof DimmerColorTemperatureLight) {
            hueLightWidget.setLampImage(R.drawable.eliot_widget_icon_bulb, true);
            hueLightDetailWidget.hideLampType(false);
            hueLightDetailWidget.setHueLampImage(R.drawable.eliot_widget_icon_bulb);
        }
    }

    public void setType(HueLightWidgetType lightType, boolean onOrOff) {
        // Resets the lamp type to UNKNOWN. When the light is off, the detail widget's lamp type
        // and options are hidden as well.
        type = lightType;
        lampType = EPOSDevicesStates.HueLampType.UNKNOWN;
        hueLightWidget.setLampType(lampType, onOrOff);

        if (onOrOff == false) {
            hueLightDetailWidget.hideLampType();
            hueLightDetailWidget.hideOptions();
        }
    }

    public void setType(HueLightWidgetType dimmerColorHue, EPOSDevicesStates.HueLampType aType) {
        type = dimmerColorHue;
        lampType = aType;
        hueLightWidget.setLampType(lampType);
    }

    public void setMode(EPOSDevicesStates.HueColorState aMode) {
        // Only CT mode repaints the lamp here, using temperatureColor, so the temperature should
        // be set through initData before this call. HS mode leaves the colour that initData
        // painted.
        mMode = aMode;
        if (mMode == EPOSDevicesStates.HueColorState.CT) {
            hueLightWidget.setLampColor(DeviceImageHelper.getImageColorForHueLamp(mMode, 0, 0, temperatureColor));
        }
    }

    /**
     * To initialize the initial state
     *
     * @param intensity
     * @param timer
     */
    public void initData(int intensity, int timer) {
        // Hue 0 and saturation 0 give white through HSVToColor, and the next line then repaints
        // the lamp white for DimmerLight or yellow for any other type.
        initData(0, 0, intensity, timer, -1);
        hueLightWidget.setLampColor(ContextCompat.getColor(Connexoon.CONTEXT, (type == HueLightWidgetType.DimmerLight) ? R.color.white : R.color.lorvivik_device_yellow));
    }

    /**
     * To initialize the initial state
     *
     * @param hue
     * @param saturation
     * @param intensity
     * @param timer
     */
    public void initData(int hue, int saturation, int intensity, int timer) {
        initData(hue, saturation, intensity, timer, -1);

    }

    /**
     * To initialize the initial state
     *
     * @param hue
     * @param saturation
     * @param intensity
     * @param timer
     * @param aTempCt
     */
    public void initData(int hue, int saturation, int intensity, int timer, int aTempCt) {
        // Temperature defaults to -1 through the shorter overloads; with a value that is not
        // positive, the CT labels built by getCommandLabel stay empty.
        mHue = hue;
        mSaturation = saturation;
        mIntensity = intensity;
        this.timer = timer;
        temperatureColor = aTempCt;

        // Calculate the color based on hue, saturation & light
        mColor = Color.HSVToColor(new float[]{mHue, mSaturation / 100f, 1f});
        mRGB[0] = Color.red(mColor);
        mRGB[1] = Color.green(mColor);
        mRGB[2] = Color.blue(mColor);

        hueLightWidget.setLampColor(mColor);
        hueLightWidget.setIntensity(intensity);
        hueLightWidget.setTimer(timer);
    }

    /**
     * Unlike the HSV overloads, this one leaves mHue, mSaturation, temperatureColor and the timer
     * field unchanged and sets only the colour and intensity.
     */
    public void initData(int color, int intensity, int timer) {

        mColor = color;
        mIntensity = intensity;
        mRGB[0] = Color.red(mColor);
        mRGB[1] = Color.green(mColor);
        mRGB[2] = Color.blue(mColor);

        // A colour whose three channels are all zero (black) is replaced by RGB 255, 227, 0, so
        // the lamp preview and the RGB command are never black.
        if (mRGB[0] == 0 && mRGB[1] == 0 && mRGB[2] == 0) {
            mRGB[0] = 255;
            mRGB[1] = 227;
            mRGB[2] = 0;
            mColor = Color.rgb(mRGB[0], mRGB[1], mRGB[2]);
        }

        hueLightWidget.setLampColor(mColor);
        hueLightWidget.setIntensity(intensity);
        hueLightWidget.setTimer(timer);
    }

    @Override
    public View initializeWithAction(Device device, Action action, SteerType type) {
        // Only the device is kept; the action and steer type arguments are not used. getCommand
        // and isNotHueDevice depend on this field being set.
        this.device = device;

        if (!device.isProtocol(Protocol.HUE)) {
            isNotHueDevice();
        }

        return this;
    }

    @Override
    public ArrayList<Command> getCommand() {

        // Commands are built from the stored fields, except that the fallback at the end reads
        // intensity and timer straight from the compact widget.
        switch (type) {
            case DimmerColorTemperatureLight:
            case DimmerHueSatOrCTLight:
                // Only HS and CT return here; any other mode breaks out to the dimmer fallback
                // below.
                switch (mMode) {
                    case HS:
                        ArrayList<Command> lRet = new ArrayList<>();
                        List<Command> lCommands = DeviceCommandUtils.getCommandsForHueSaturationLight(getHue(), getSaturation(), getIntensity(), getTimeInSeconds());
                        if (lCommands.size() > 0) {
                            lRet.addAll(lCommands);
                        }
                        return lRet;
                    case CT:
                        // An IO temperature light gets separate commands: temperature then
                        // intensity, or a single off command when intensity is 0. For example,
                        // intensity 60 with a 30 s timer gives temperature followed by intensity
                        // 60 over 30 s.
                        if (device instanceof DimmerColorTemperatureLight && device.isProtocol(Protocol.IO)) {
                            ArrayList<Command> list = new ArrayList<>(2);
                            if (getIntensity() != 0) {
                                list.add(DeviceCommandUtils.getCommandForLightTemperature(getTemperatureColor()));
                                if (getTimeInSeconds() > 0) {
                                    list.add(DeviceCommandUtils.getCommandForSetIntensityWithTime(getIntensity(), getTimeInSeconds(), 0));
                                } else {
                                    list.add(DeviceCommandUtils.getCommandForIntensity(getIntensity()));
                                }
                            } else
                                list.add(DeviceCommandUtils.getOffCommand());
                            return list;
                        } else {
                            // For every other device in CT mode, one helper builds the temperature
                            // and intensity commands together.
                            return DeviceCommandUtils.getCommandForLightTemperatureAndIntensity(getTemperatureColor(), getIntensity(), getTimeInSeconds());
                        }
                }
                break;
            case DimmerHueSaturationLight: {
                // This type ignores mMode and always sends hue and saturation commands.
                List<Command> lCommands = DeviceCommandUtils.getCommandsForHueSaturationLight(getHue(), getSaturation(), getIntensity(), getTimeInSeconds());
                ArrayList<Command> list = new ArrayList<>(lCommands.size());
                if (lCommands.size() > 0) {
                    for (Command aCommand : lCommands) {
                        list.add(aCommand);
                    }
                }
                return list;
            }
            case DimmerRGBColouredLight:
                ArrayList<Command> list = new ArrayList<>(1);
                int time = getTimeInSeconds();
                int intensity = getIntensity();
                int[] mRGB = getRGB();
                // The RGB values are scaled by intensity. At intensity 0 an intensity-0 command is
                // sent instead of an RGB command.
                int[] RGB = CDimmerRGBColouredLight.getRGBWithIntensity(mRGB[0], mRGB[1], mRGB[2], intensity);
                if (intensity == 0) {
                    list.add(DeviceCommandUtils.getCommandForIntensity(intensity));
                } else {
                    list.add(DeviceCommandUtils.getCommandForRGB(RGB[0], RGB[1], RGB[2], time));
                }
                return list;
        }

        // Reached for DimmerLight and for the modes left unhandled above; the ZWAVE protocol check
        // is passed as a flag to the dimmer command helper.
        ArrayList<Command> list = new ArrayList<>(1);
        list.add(DeviceCommandUtils.getCommandForDimmerLightIntensity(hueLightWidget.getIntensity(), hueLightWidget.getTimerInSeconds(), device.isProtocol(Protocol.ZWAVE), false));

        return list;
    }

    @Override
    public void clear() {
        if (hueLightWidget != null) {
            hueLightWidget.clear();
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // Maps an inverted slider of 0 to 180 onto 100 to 0 percent, with truncation. Progress 0
        // gives 100, 45 gives 75, 90 gives 50, and 1 gives 99.44 truncated to 99. Progress above
        // 180 would give a negative value.
        mIntensity = (int) ((((float) (180 - progress)) / 180f) * 100);
        Log.d(TAG, "Progress " + progress + " \nIntensity " + mIntensity);
    }

    @Override
    public void onStopTrackingTouch() {
        // Notify to the parent that changes has been done
        Log.d(TAG, "onStopTrackingTouch");
        // The cast throws ClassCastException if this view's parent is not a TouchLinearLayout.
        DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
    }

    @Override
    public void onBulbClicked() {

        if (type == HueLightWidgetType.DimmerLight) {// no detail page for Dimmer Lamp
            return;
        }

        // Each time it opens, the detail widget is filled again with the compact widget's current
        // colour, mIntensity, type, lamp type, mode and label keys, so edits made in the compact
        // widget carry over.
        if (hueLightDetailWidget.getVisibility() != VISIBLE) {
            // Update the color to the detail view

            // Show the detail view
            hueLightDetailWidget.initialiseWithType(hueLightWidget.getColor(), mIntensity, type, lampType, KEYS);
            hueLightDetailWidget.setInitialMode(mMode);
            hueLightDetailWidget.registerListener(this);
            hueLightDetailWidget.setVisibility(VISIBLE);
            hueLightWidget.setVisibility(GONE);

        } else {
            // Go back to main showWidgets
            hueLightWidget.setVisibility(VISIBLE);
            hueLightDetailWidget.setVisibility(GONE);
        }
    }

    public int getIntensity() {
        return mIntensity;
    }

    public int getTimeInSeconds() {
        // An intensity of 0 gives no delay, so off commands are sent without a timer.
        return mIntensity == 0 ? 0 : hueLightWidget.getTimerInSeconds();
    }

    public int getHue() {
        return mHue;
    }

    public int getSaturation() {
        return mSaturation;
    }

    public int getTemperatureColor() {
        return temperatureColor;
    }

    public int[] getRGB() {
        return mRGB;
    }

    public EPOSDevicesStates.HueColorState getColorState() {
        return mMode;
    }

    @Override
    public void onHueLightChanged(int aHue, int aSatur, int aColor, int aTempCT, boolean aLS, EPOSDevicesStates.HueColorState state, int aIntensity) {
        // When the light value is changed, keep a reference to the hue & staturation. This
        // will be used to generate the command that needs to be sent to the modulobox
        if (!aLS) {
            mHue = aHue;
            mSaturation = aSatur;
            mColor = aColor;
            hueLightWidget.setLampColor(aColor);
            mMode = state;
            temperatureColor = aTempCT;
            mIntensity = aIntensity;
            // An intensity of 0 from the detail widget is stored as 100, so picking a colour or
            // temperature never turns the light off.
            if (aIntensity == 0) mIntensity = 100;
        }
        // calculate the RGB value of the color
        mRGB[0] = Color.red(mColor);
        mRGB[1] = Color.green(mColor);
        mRGB[2] = Color.blue(mColor);

        hueLightWidget.setIntensity(mIntensity);
        // Tells the parent container that a change was made, as onStopTrackingTouch does, and with
        // the same cast.
        DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
    }

    @Override
    public boolean canProceedWithAction(IDeviceDetailDialog.DeviceDetailAction action) {
        // While the detail view is showing, any action only returns to the compact widget and
        // returns false, so the dialog stays open. OK first asks the detail widget to report its
        // pending values. A second press then returns true.
        if (hueLightDetailWidget.getVisibility() == VISIBLE) {
            if (action == IDeviceDetailDialog.DeviceDetailAction.ACTION_OK) {
                hueLightDetailWidget.reqNotifyTempValues();
            }
            onBulbClicked();
            return false;
        }
        return true;
    }

    @Override
    public void OnDismiss() {

    }

    @Override
    public void OnJSWListClicked() {

    }

    /**
     * Intensity 0 gives the off text and ignores the timer. Otherwise ${intensity} in the template
     * is replaced, then " - " and the timer label are appended when the timer is non-zero and
     * DeviceHelper has a label for it.
     */
    public static String getCommandLabel(int intensity, int timer) {

        if (intensity == 0) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_off);
        }

        String string = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_setat);
        string = string.replace("${intensity}", "" + intensity);

        if (timer != 0 && intensity != 0) {
            if (DeviceHelper.getLabelForTimer(timer) == null) {
                return string;
            }
            if (string.length() != 0) {
                string += " - ";
            }
            string += DeviceHelper.getLabelForTimer(timer);
        }

        return string;
    }

    /**
     * HS names the colour from the hsv array. CT uses either a named recipe or a colour-balance
     * text. Any other mode returns the off text or an empty string and never appends a timer.
     */
    public static String getCommandLabel(EPOSDevicesStates.HueColorState mode, int intensity, int tempCt, float[] hsv, int timer) {

        String string = "";

        switch (mode) {
            case HS:
                if (intensity == 0) {
                    string = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_off);
                } else {
                    string = Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik2_hue_hue_js_commands_colorhue);
                    string = string.replace("${brightness}", "" + intensity);
                    int color = Color.HSVToColor(hsv);
                    String colorName = ColorUtilsHue.getInstance().getColorNameFromColor(color);
                    string = string.replace("${hue}", colorName);
                }
                break;
            case CT:
                if (intensity == 0) {
                    string = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_off);
                } else {
                    // A temperature that is not positive leaves the label empty, and a timer label
                    // may then be appended on its own, without the separator.
                    if (tempCt <= 0)
                        break;
                    // A known recipe for this intensity and temperature pair shows the recipe name
                    // instead of the numbers.
                    HueReceiptsType type = HueHelper.isHueRecette(intensity, tempCt);
                    if (type == HueReceiptsType.typeUnknown) {
                        string = Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik2_hue_hue_js_commands_colorbalance);
                        string = string.replace("${brightness}", "" + intensity);
                        string = string.replace(" ${temperature}", "" + tempCt);
                    } else {
                        int stringRes = getStringForRecette(type);
                        // A recipe with no string (-1 from getStringForRecette) leaves the label
                        // empty.
                        if (stringRes == -1)
                            break;
                        string = Connexoon.CONTEXT.getString(stringRes);
                    }
                }
                break;
            default:
                return intensity == 0
                        ? Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_off)
                        : string;
        }

        if (timer != 0 && intensity != 0) {
            if (DeviceHelper.getLabelForTimer(timer) == null) {
                return string;
            }
            if (string.length() != 0) {
                string += " - ";
            }
            string += DeviceHelper.getLabelForTimer(timer);
        }

        return string;
    }

    /**
     * Get a service label
     *
     * @param intensity
     * @param tempCt
     * @param timer
     * @return
     */
    public static String getCommandLabel(int intensity, int tempCt, int timer) {

        String string = "";

        if (intensity == 0) {
            string = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_off);
        } else if (tempCt > 0) {
            string = Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik2_hue_hue_js_commands_colorbalance);
            string = string.replace("${brightness}", "" + intensity);
            string = string.replace(" ${temperature}", "" + tempCt);
        }

        if (timer != 0 && intensity != 0) {
            if (DeviceHelper.getLabelForTimer(timer) == null) {
                return string;
            }
            if (string.length() != 0) {
                string += " - ";
            }
            string += DeviceHelper.getLabelForTimer(timer);
        }

        return string;
    }

    /**
     * Get a service label
     *
     * @param intensity
     * @param timer
     * @return
     */
    public static String getCommandLabel(int intensity, int timer, EPOSDevicesStates.OnOffState modeOnOff) {

        if (modeOnOff == EPOSDevicesStates.OnOffState.OFF) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_off);
        }

        String string = null;

        if (intensity == 100) {
            string = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_on);
        } else if (intensity == 0) {
            string = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_off);
        }

        if (string == null) {
            string = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_setat);
            string = string.replace("${intensity}", "" + intensity);
        }

        if (timer != 0) {
            if (DeviceHelper.getLabelForTimer(timer) == null) {
                return string;
            }
            if (string.length() != 0) {
                string += " - ";
            }
            string += DeviceHelper.getLabelForTimer(timer);
        }

        return string;
    }

    /**
     * Returns -1 for any type without a recipe string, typeUnknown included; getCommandLabel
     * treats -1 as an empty label.
     */
    public static int getStringForRecette(HueReceiptsType type) {

        switch (type) {
            case typeRelax:
                return R.string.vendor_lorvivik2_hue_hue_js_commands_moderelax;
            case typeConcentrate:
                return R.string.vendor_lorvivik2_hue_hue_js_commands_modeconcentrate;
            case typeReading:
                return R.string.vendor_lorvivik2_hue_hue_js_commands_modereading;
            case typeEnergise:
                return R.string.vendor_lorvivik2_hue_hue_js_commands_modeenergize;
        }

        return -1;
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener aListener) {

    }

    @Override
    public void showStretchDialog() {

    }

    @Override
    public String getLabelActionGroup() {
        // Always an empty label for an action group.
        return "";
    }

    @Override
    public void consumeFirstTouch(boolean consume) {

    }
}
