/*
 * Runs the four ambiance slots of the window-protection app and applies a slot's stored ambiance
 * effect when it is activated. Each edit button opens a scenario editor for its 1-based position.
 * Activation finds the scenario id for that position, loads its action group and parses the
 * group's JSON metadata into an AmbianceEffect. Each protection setting that is not notManaged is
 * then applied: time planning, presence simulation, sun, window contact and temperature. The last
 * three apply only when one device scan finds a valid sensor of the matching kind, and
 * activateTriggers changes just the triggers whose mode differs from the one wanted.
 */
package com.lorvivik.connexoon_window.fragments;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.Gateway;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.provider.gateway.EPGatewayRequest;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ambiance.AmbianceEffect;
import com.lorvivik.connexoon.enums.AmbianceProtectionMode;
import com.lorvivik.connexoon.fragments.ConnexoonAmbianceFragment;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon_window.R;
import com.lorvivik.connexoon_window.helper.WindowProtectionHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AmbianceFragment extends ConnexoonAmbianceFragment
{
    /**
     * Slot labels indexed by position minus one. HomeFragment reads mLabels[pAmbiancePosition -
     * 1], so this order must match positions 1 to 4 and the icon order in setImageForWidget.
     */
    public static Integer[] mLabels = {R.string.connexoon_window_ambiance_home, R.string.connexoon_window_ambiance_out,
            R.string.connexoon_window_ambiance_holidays, R.string.connexoon_window_ambiance_pause};

    /**
     * HomeFragment passes itself as the listener, so ambiance and evaluation events reach the home
     * screen.
     */
    public static AmbianceFragment newInstance(AmbianceFragmentListener pListener)
    {
        AmbianceFragment lAmbianceFragment = new AmbianceFragment();
        lAmbianceFragment.setListener(pListener);
        return lAmbianceFragment;
    }

    @Override
    public void setImageForWidget()
    {
        // Clearing first means repeated calls still leave exactly four icons, in the same slot
        // order as mLabels.
        mResources.clear();
        mResources.add(R.drawable.sl_icon_window_home);
        mResources.add(R.drawable.sl_icon_window_out);
        mResources.add(R.drawable.sl_icon_window_holiday);
        mResources.add(R.drawable.sl_icon_window_pause);
    }

    @Override
    protected void onEditLeftTopClicked()
    {
        // Slot positions are 1-based, so the top-left slot is position 1 and uses mLabels[0].
        replaceFragment(getStringFromRes(mLabels[0]), 1);
    }

    @Override
    protected void onEditRightTopClicked()
    {
        replaceFragment(getStringFromRes(mLabels[1]), 2);
    }

    @Override
    protected void onEditLeftBottomClicked()
    {
        replaceFragment(getStringFromRes(mLabels[2]), 3);
    }

    @Override
    protected void onEditRightBottomClicked()
    {
        replaceFragment(getStringFromRes(mLabels[3]), 4);
    }

    private void replaceFragment(String pLabel, int pPosition)
    {
        replaceFragment(new ScenarioEditFragment(pLabel, pPosition), true);
    }

    @Override
    public boolean onBackPressed()
    {
        // In edit mode, back leaves edit mode and returns true to consume the press. Otherwise it
        // returns false so the press is handled elsewhere.
        if (getEditMode())
        {
            setEditMode(false);
            toggleEditMode(false);
            return true;
        }

        return false;
    }

    @Override
    protected String isScenarioPresent(int pPosition)
    {
        // Returns the scenario id itself rather than a flag. activateAmbianceEffect treats a null
        // result as an empty slot.
        return Connexoon.AMBIANCE_HELPER.getScenarioForPosition(pPosition);
    }

    @Override
    protected void activateAmbianceEffect(int pPosition)
    {
        String lScenarioId = Connexoon.AMBIANCE_HELPER.getScenarioForPosition(pPosition);
        if (lScenarioId == null)
        {
            return ;
        }

        ActionGroupManager lActionGroupManager = ActionGroupManager.getInstance();
        ActionGroup lActionGroup = lActionGroupManager.getActionGroupById(lScenarioId);
        if (lActionGroup == null)
        {
            return ;
        }

        // Stays null when the metadata is not valid JSON. The exception is only printed, and the
        // method then returns without touching any protection.
        AmbianceEffect lAmbianceEffect = null;
        try
        {
            JSONObject lJSONObject = new JSONObject(lActionGroup.getMetadata());
            lAmbianceEffect = new AmbianceEffect(lJSONObject, false);
        }
        catch (JSONException pException)
        {
            pException.printStackTrace();
        }

        if (lAmbianceEffect == null)
        {
            return ;
        }

        DeviceManager lDeviceManager = DeviceManager.getInstance();
        List<Device> lDevices = lDeviceManager.getDevices();

        // Only the first valid sensor of each kind matters. Because of the else-if chain, one
        // device counts for at most one kind, and the scan stops once all three kinds are found.
        boolean lIsTheSunFound = false;
        boolean lIsTheTempSensorPresent = false;
        boolean lIsTheDetectorPresent = false;
        if (lDevices != null)
        {
            for (Device lDevice : lDevices)
            {
                // Uses the same validity test as HomeFragment.initialize. Sun, window and
                // temperature settings are therefore applied only to protections that have a page
                // on the home screen.
                if ((lDevice instanceof Sensor) && (LocalDeviceManager.isValidSensorToAdd((Sensor) lDevice)))
                {
                    if (!lIsTheSunFound && (lDevice instanceof LuminanceSensor))
                    {
                        lIsTheSunFound = true;
                    }
                    else if (!lIsTheTempSensorPresent && (lDevice instanceof TemperatureSensor))
                    {
                        lIsTheTempSensorPresent = true;
                    }
                    else if (!lIsTheDetectorPresent && (lDevice instanceof ContactSensor))
                    {
                        lIsTheDetectorPresent = true;
                    }

                    if (lIsTheSunFound && lIsTheTempSensorPresent && lIsTheDetectorPresent)
                    {
                        break;
                    }
                }
            }
        }

        AmbianceProtectionMode lProtectionTime = lAmbianceEffect.getProtectionTime();
        // notManaged leaves the week planning exactly as it is.
        if (lProtectionTime != AmbianceProtectionMode.notManaged)
        {
            boolean lIsTimeSetToOn = (lProtectionTime == AmbianceProtectionMode.on);
            Gateway lGateway = GatewayManager.getInstance().getCurrentGateWay();
            // Stays empty when there is no current gateway, which blocks both planning requests
            // below.
            String lGateWayId = "";
            if (lGateway != null)
            {
                lGateWayId = lGateway.getGateWayId();
            }

            // A request is sent only when the planning state differs from the wanted one. For
            // example, an effect set to on while isTimeTrigerActivated() is false sends true; if
            // planning is already active, nothing is sent.
            if (lIsTimeSetToOn)
            {
                if (!isTimeTrigerActivated() && !StringUtils.isEmpty(lGateWayId))
                {
                    EPGatewayRequest.updateWeekPlanningActivation(true, lGateWayId);
                }
            }
            else
            {
                if (isTimeTrigerActivated() && !StringUtils.isEmpty(lGateWayId))
                {
                    EPGatewayRequest.updateWeekPlanningActivation(false, lGateWayId);
                }
            }
        }

        AmbianceProtectionMode lProtectionPres = lAmbianceEffect.getProtectionPres();
        if (lProtectionPres != AmbianceProtectionMode.notManaged)
        {
            // Presence simulation does not depend on any sensor, so it is applied whenever the
            // effect manages it.
            updateCalendarRuleWithPresenceSimulation(lProtectionPres == AmbianceProtectionMode.on);
        }

        AmbianceProtectionMode lProtectionSun = lAmbianceEffect.getProtectionSun();
        if (lIsTheSunFound && (lProtectionSun != AmbianceProtectionMode.notManaged))
        {
            boolean lIsActive = (lProtectionSun == AmbianceProtectionMode.on);
            activateTriggers(lIsActive, getAssosiatedTriggers(ConnexoonAmbianceFragment.WidgetTrigType.LIGHT));
        }

        AmbianceProtectionMode lProtectionWin = lAmbianceEffect.getProtectionWin();
        if (lIsTheDetectorPresent && (lProtectionWin != AmbianceProtectionMode.notManaged))
        {
            boolean lIsActive = (lProtectionWin == AmbianceProtectionMode.on);
            // Turning window protection on is skipped when the helper returns true for this
            // activity, the same check ContactFragment makes. Turning it off always goes through.
            if (lIsActive)
            {
                if (!WindowProtectionHelper.showDetectorsWithSatisfiedStates(getActivity()))
                {
                    activateTriggers(lIsActive, getAssosiatedTriggers(ConnexoonAmbianceFragment.WidgetTrigType.WINDOW));
                }
            }
            else
            {
                activateTriggers(lIsActive, getAssosiatedTriggers(ConnexoonAmbianceFragment.WidgetTrigType.WINDOW));
            }
        }

        AmbianceProtectionMode lProtectionTempe = lAmbianceEffect.getProtectionTempe();
        if (lIsTheTempSensorPresent && (lProtectionTempe != AmbianceProtectionMode.notManaged))
        {
            boolean lIsActive = (lProtectionTempe == AmbianceProtectionMode.on);
            activateTriggers(lIsActive, getAssosiatedTriggers(ConnexoonAmbianceFragment.WidgetTrigType.THERMIC));
        }
    }

    /**
     * activate the protections after an ambiance has been started
     * @param pIsActive indicate if we must activate or desactivate
     * @param pTriggers the triggers to change state
     */
    protected void activateTriggers(boolean pIsActive, List<SetupTrigger> pTriggers)
    {
        // An empty list returns at once; a null list would throw here.
        if (pTriggers.size() == 0)
        {
            return;
        }

        // A trigger is left alone when it already satisfies the wanted mode. Wanting active, an
        // active or scheduled trigger is kept, so a scheduled trigger stays scheduled. Wanting
        // inactive, only an inactive trigger is kept, so a scheduled one is set to inactive.
        SetupTrigger.TriggerMode lNeededTriggerMode = pIsActive ? SetupTrigger.TriggerMode.active : SetupTrigger.TriggerMode.inactive;
        for (SetupTrigger lTrigger : pTriggers)
        {
            boolean lIsGoodToChange = (lNeededTriggerMode == SetupTrigger.TriggerMode.active) ?
                    (lTrigger.getMode() == SetupTrigger.TriggerMode.active) || (lTrigger.getMode() == SetupTrigger.TriggerMode.scheduled) :
                    (lTrigger.getMode() == SetupTrigger.TriggerMode.inactive);
            if (!lIsGoodToChange)
            {
                SetupTriggerManager.getInstance().setIfThenTriggerActivationMode(lTrigger, lNeededTriggerMode);
            }
        }
    }
}
