/*
 * Builds the home pager and acts as listener for the ambiance page. The ambiance and time pages
 * are always present. One scan of the devices then adds a light, temperature or contact page for
 * the first valid sensor of each kind. The pages, menu icons and active menu icons are built as
 * three parallel lists, so index i in each list refers to the same page. Listener callbacks show
 * the condition, failure and scenario-launch frames provided by the base home fragment.
 */
package com.lorvivik.connexoon_window.fragments;

import android.content.Intent;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.drarefen.epos.manager.DeviceManager;
import com.lorvivik.connexoon.ambiance.AmbianceManager;
import com.lorvivik.connexoon.fragments.ConnexoonAmbianceFragment;
import com.lorvivik.connexoon.fragments.ConnexoonHomeFragment;
import com.lorvivik.connexoon.fragments.ConnexoonPagerFragment;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon_window.R;
import com.lorvivik.connexoon_window.activities.LandscapeActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends ConnexoonHomeFragment implements ConnexoonAmbianceFragment.AmbianceFragmentListener
{
    /**
     * Holds the first valid sensor of each kind found by initialize. A field stays null when no
     * such sensor exists, and its page is then left out.
     */
    private Device mLightSensor = null;
    private Device mTemperatureSensor = null;
    private Device mContactSensor = null;

    @Override
    protected Intent getLandscapeActivityIntent(Device pDevice)
    {
        Intent lIntent = new Intent(getActivity(), LandscapeActivity.class);
        lIntent.putExtras(getLandscapeActivityBundle(pDevice));
        return lIntent;
    }

    @Override
    protected void initialize()
    {
        DeviceManager lDeviceManager = DeviceManager.getInstance();
        List<Device> lDevices = lDeviceManager.getDevices();

        // Same scan as AmbianceFragment.activateAmbianceEffect, so the pages shown match the
        // protections an ambiance can change.
        boolean lIsTheSunFound = false;
        boolean lIsTheTempSensorPresent = false;
        boolean lIsTheDetectorPresent = false;
        if (lDevices != null)
        {
            for (Device lDevice : lDevices)
            {
                if ((lDevice instanceof Sensor) && (LocalDeviceManager.isValidSensorToAdd((Sensor) lDevice)))
                {
                    if (!lIsTheSunFound && (lDevice instanceof LuminanceSensor))
                    {
                        mLightSensor = lDevice;
                        lIsTheSunFound = true;
                    }
                    else if (!lIsTheTempSensorPresent && (lDevice instanceof TemperatureSensor))
                    {
                        mTemperatureSensor = lDevice;
                        lIsTheTempSensorPresent = true;
                    }
                    else if (!lIsTheDetectorPresent && (lDevice instanceof ContactSensor))
                    {
                        mContactSensor = lDevice;
                        lIsTheDetectorPresent = true;
                    }

                    if (lIsTheSunFound && lIsTheTempSensorPresent && lIsTheDetectorPresent)
                    {
                        break;
                    }
                }
            }
        }

        // A URL is read only when its flag is set, because otherwise the matching field is still
        // null.
        String lLightPhysicalAddress = (lIsTheSunFound ? mLightSensor.getDeviceUrl() : null);
        String lTemperaturePhysicalAddress = (lIsTheTempSensorPresent ? mTemperatureSensor.getDeviceUrl() : null);
        String lWindowPhysicalAddress = (lIsTheDetectorPresent ? mContactSensor.getDeviceUrl() : null);
        String lPageTimeTitle = getStringFromRes(R.string.connexoon_protection_time);
        String lPageSunTitle = getStringFromRes(R.string.connexoon_protection_sun);
        String lPageThermicTitle = getStringFromRes(R.string.connexoon_protection_thermic);
        String lPageContactTitle = getStringFromRes(R.string.connexoon_protection_contact);

        // Sets only the initial list capacity. For example, a light sensor and a contact sensor
        // without a temperature sensor give 2 + 1 + 0 + 1 = 4 pages.
        int lPagerSize = 2/*(AmbianceFragment, TimeFragment)*/ + (lIsTheSunFound ? 1 : 0) + (lIsTheTempSensorPresent ? 1 : 0) + (lIsTheDetectorPresent ? 1 : 0);

        List<ConnexoonPagerFragment> lFragmentsList = new ArrayList<>(lPagerSize);
        List<Integer> lMenuIconsList = new ArrayList<>(lPagerSize);
        List<Integer> lActiveMenuIconsList = new ArrayList<>(lPagerSize);
        ConnexoonAmbianceFragment.AmbianceFragmentListener lListener = this;
        // Ambiance fragment
        lFragmentsList.add(AmbianceFragment.newInstance(lListener));
        lMenuIconsList.add(R.drawable.sl_icon_home);
        lActiveMenuIconsList.add(R.drawable.sl_icon_home_on);

        // Time Fragment
        lFragmentsList.add(new TimeFragment(lPageTimeTitle));
        lMenuIconsList.add(R.drawable.sl_menu_window_prog);
        lActiveMenuIconsList.add(R.drawable.sl_menu_window_prog_on);

        if (lIsTheSunFound)
        {
            lFragmentsList.add(new LightFragment(lPageSunTitle, lLightPhysicalAddress, R.drawable.sl_icon_proctection_comfort_window));
            lMenuIconsList.add(R.drawable.sl_icon_menu_terrace_comfort);
            lActiveMenuIconsList.add(R.drawable.sl_icon_menu_terrace_comfort_on);
        }

        if (lIsTheTempSensorPresent)
        {
            lFragmentsList.add(new TemperatureFragment(lPageThermicTitle, lTemperaturePhysicalAddress, R.drawable.sl_icon_protection_temperature_window));
            lMenuIconsList.add(R.drawable.icon_sensor_temperature_off);
            lActiveMenuIconsList.add(R.drawable.icon_sensor_temperature_on);
        }

        if (lIsTheDetectorPresent)
        {
            lFragmentsList.add(new ContactFragment(lPageContactTitle, lWindowPhysicalAddress, R.drawable.sl_icon_protection_contact));
            lMenuIconsList.add(R.drawable.sl_menu_window_contact);
            lActiveMenuIconsList.add(R.drawable.sl_menu_window_contact_on);
        }


        // The three lists must keep the same length and order for the menu icons to line up with
        // their pages.
        setPagerFragments(lFragmentsList);
        setMenuIcons(lMenuIconsList);
        setMenuIconsActive(lActiveMenuIconsList);
    }

    @Override
    public void onHomeEvalutae(boolean pEvaluationEnded)
    {
        // Only a true flag shows the progress; false does nothing here.
        if (pEvaluationEnded)
        {
            showConditionGroupEvalutionProgress(true);
        }
    }

    @Override
    public void onConEvaluationSuccess(String pTitle)
    {
        showConditionFrame(true, pTitle);
    }

    @Override
    public void onConEvaluationFailed(List<String> pFailures, String pTitle)
    {
        showConditionFrame(false, pTitle);
        setFailureDevices(pFailures);
    }

    @Override
    public void onScenarioClicked(String pTitle)
    {
        showLaunchScenarioFrame(pTitle);
    }

    @Override
    public void onScenarioClicked(int pAmbiancePosition)
    {
        // Positions 1 to 4 match the four ambiance labels, and any other value is ignored. A slot
        // without an ambiance effect shows nothing. For example, position 3 with an effect shows
        // the frame named by mLabels[2].
        if ((pAmbiancePosition >= 1) && (pAmbiancePosition <= 4))
        {
            if (AmbianceManager.getInstance().getAmbianceEffectForPosition(pAmbiancePosition) != null)
            {
                showLaunchScenarioFrameWihtName(getStringFromRes(AmbianceFragment.mLabels[pAmbiancePosition - 1]));
            }
        }
    }
}
