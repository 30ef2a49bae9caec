/*
 * Edits an if-then rule that fires when a sensor's "core:LuminanceState" is above or below a
 * threshold in lux. The seekbar position is mapped to lux through getValueForPosition and back
 * through getPositionForValue; the step table runs from 50 to 100000, matching getSeekBarMin and
 * getSeekBarMax. Selector position 0 gives GREATER_THAN and any other position gives LOWER_THAN.
 * Sirens and alarm controllers are removed from the offered devices, and the rule reports an
 * activation delay of 480.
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

public class LightProtection extends ConnexoonWindowIfThenFragment {

    public static final String TAG = LightProtection.class.getSimpleName();

    public static LightProtection newInstance(Device device) {
        LightProtection sunProtection = new LightProtection();
        // Builds an editor for a new rule on the given device, then sets the icons, seekbar type
        // and lux unit.
        sunProtection.setValue(true, device);
        sunProtection.initIcons();
        return sunProtection;
    }

    public static LightProtection newInstance(SetupTrigger trigger) {
        LightProtection sunProtection = new LightProtection();
        // Builds an editor for an existing trigger, then sets the icons, seekbar type and lux
        // unit.
        sunProtection.setValue(true, trigger);
        sunProtection.initIcons();
        return sunProtection;
    }

    @Override
    protected void onSeekChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows the lux value converted from the raw progress rather than the progress
        // index itself.
        setSeekText(String.valueOf(getValueForPosition(progress)), progress, seekBar.getMax());
    }

    @Override
    protected int[] getSeekBarSteps() {
        // 32 ascending thresholds with uneven gaps, fine near 50 and coarse toward 100000; the
        // first and last entries equal the min and max below.
        return new int[]{50, 60, 80, 100, 120, 140,
                160, 180, 200, 400, 600, 800,
                1000, 1200, 1400, 1600, 2000, 4000, 6000, 8000, 10000, 12000, 14000, 16000, 18000, 20000,
                30000, 40000, 50000, 60000, 80000, 100000};
    }

    public void initIcons() {
        // The left button means above the threshold and the right button means below it, matching
        // operator positions 0 and 1.
        LEFT_ON = R.drawable.icon_sensor_lum_sup;
        RIGHT_ON = R.drawable.icon_sensor_lum_less;
        RIGHT_OFF = R.drawable.icon_lower_gray;
        LEFT_OFF = R.drawable.icon_upper_gray;
        this.setSeekBarType(SeekBarType.Luminance);
        this.setUnit("lux");
    }

    @Override
    public boolean isSelectedValueTypeString() {
        return false;
    }

    @Override
    public List<String> getSelectedValue() {
        // The stored value is the lux value for the current seekbar position, not the position.
        String value = String.valueOf(getValueForPosition(getSeekBarValue()));
        List<String> arrayList = new ArrayList<>();
        arrayList.add(value);
        return arrayList;
    }

    @Override
    public int getSeekbarPositionForValues(List<String> arrayList) {
        if (arrayList == null || arrayList.size() == 0) {
            return 0;
        }
        // A non-numeric string throws NumberFormatException here.
        double tempValue = Double.parseDouble(arrayList.get(0));
        //noinspection UnnecessaryBoxing
        Integer value = Double.valueOf(tempValue).intValue();
        int returnValue = getPositionForValue(value);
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
        // Matched ignoring case; every other operator, GREATER_THAN included, maps back to
        // position 0.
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
        return "core:LuminanceState";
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
        // Light rules return 480 here, while the contact and temperature rules return 0.
        return 480;
    }

    @Override
    protected int getSeekBarMax() {
        return 100000;
    }

    @Override
    protected int getSeekBarMin() {
        return 50;
    }
}
