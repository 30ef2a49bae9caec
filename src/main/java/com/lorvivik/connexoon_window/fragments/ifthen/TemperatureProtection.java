/*
 * Edits an if-then rule that fires when a sensor's "core:TemperatureState" is above or below a
 * threshold in degrees Celsius, from -20 to 60. The seekbar position is mapped to a value through
 * getValueForPosition and back through getPositionForValue. Selector position 0 gives GREATER_THAN
 * and any other position gives LOWER_THAN. Sirens and alarm controllers are removed from the
 * offered devices. The rule reports an activation delay of 0.
 */
package com.lorvivik.connexoon_window.fragments.ifthen;

import android.widget.SeekBar;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.IOSiren;
import com.drarefen.epos.device.overkiz.GaltaLorAlarmController;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.models.StaticDeviceStateCondition;
import com.lorvivik.connexoon.fragments.ConnexoonWindowIfThenFragment;
import com.lorvivik.connexoon_window.R;

import java.util.ArrayList;
import java.util.List;

public class TemperatureProtection extends ConnexoonWindowIfThenFragment {

    public static TemperatureProtection newInstance(Device device) {
        TemperatureProtection returnView = new TemperatureProtection();
        // Builds an editor for a new rule on the given device, then sets the icons, seekbar type
        // and unit.
        returnView.setValue(true, device);
        returnView.initIcons();
        return returnView;
    }

    public static TemperatureProtection newInstance(SetupTrigger trigger) {
        TemperatureProtection returnView = new TemperatureProtection();
        returnView.setValue(true, trigger);
        returnView.initIcons();
        return returnView;
    }

    @Override
    protected void onSeekChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows the temperature converted from the raw progress rather than the progress
        // index itself.
        setSeekText(String.valueOf(getValueForPosition(progress)), progress, seekBar.getMax());
    }

    public void initIcons() {
        // Uses the same above and below drawables as the light rule; the left button is above the
        // threshold and the right button is below it.
        LEFT_ON = R.drawable.icon_sensor_lum_sup;
        RIGHT_ON = R.drawable.icon_sensor_lum_less;
        RIGHT_OFF = R.drawable.icon_lower_gray;
        LEFT_OFF = R.drawable.icon_upper_gray;
        this.setSeekBarType(SeekBarType.Temperature);
        // The unit is the single degree-Celsius character.
        this.setUnit("\u2103");
    }

    @Override
    public boolean isSelectedValueTypeString() {
        return false;
    }

    @Override
    public List<String> getSelectedValue() {
        // The value is held as a double, so the string carries a decimal part; 21 is sent as
        // "21.0".
        double value = getValueForPosition(getSeekBarValue());
        List<String> returnList = new ArrayList<>();
        returnList.add(value+"");
        return returnList;
    }

    @Override
    public int getSeekbarPositionForValues(List<String> arrayList) {
        if(arrayList == null || arrayList.size() == 0) {
            return 0;
        }
        // Parsed as a float and then rounded half up, so "21.0" gives 21, "21.5" gives 22 and
        // "-3.5" gives -3.
        float tempValue = Float.parseFloat(arrayList.get(0));
        int returnValue = getPositionForValue(Math.round(tempValue));
        return returnValue;
    }

    @Override
    public String getOperator() {
        int selectedPositon = getSelectedPosition();
        // Position 0 is GREATER_THAN; every other position, including none selected, is
        // LOWER_THAN.
        if (selectedPositon == 0) {
            return "GREATER_THAN";
        }
        return "LOWER_THAN";
    }

    @Override
    public int getpositionForOperator(String operator) {
        // Matched ignoring case; every other operator maps back to position 0.
        if (operator.equalsIgnoreCase("LOWER_THAN")) {
            return 1;
        }
        return 0;
    }

    @Override
    public StaticDeviceStateCondition.RootCondition getRootConditionType() {
        return StaticDeviceStateCondition.RootCondition.STATIC;
    }

    @Override
    public String getStateName() {
        return "core:TemperatureState";
    }

    @Override
    protected List<Device> checkIfDeviceIsSupported(List<Device> inputDeviceList) {
        if (inputDeviceList == null || inputDeviceList.size() == 0) {
            return inputDeviceList;
        }
        List<Device> returnList = new ArrayList<>(inputDeviceList.size());
        for (Device device : inputDeviceList) {
            // Both sirens and alarm controllers are dropped from the device list.
            if (device instanceof IOSiren || device instanceof GaltaLorAlarmController) {
                continue;
            }
            returnList.add(device);
        }
        return returnList;
    }

    @Override
    public long getActivationDelay() {
        return 0;
    }

    protected int step() {
        return 1;
    }

    @Override
    protected int getSeekBarMax() {
        // The upper end of the -20 to 60 range.
        return 60;
    }

    @Override
    protected int getSeekBarMin() {
        return -20;
    }

}
