/*
 * Finds contact sensors whose triggers drive an IO siren, warns the user about them through
 * dialogs, and switches off ringing sirens. The core search collects the URLs of IOSiren devices
 * in the Siren ui class, optionally only those currently ON. It then keeps each trigger whose
 * condition device is a contact sensor and whose action-group effects act on one of those URLs. It
 * filters the result through LocalDeviceManager.isValidSensor. Public entry points feed it trigger
 * lists from ConnexoonSensorFragment. Private helpers sort trigger condition values into a group
 * equal to 100 and a group of all other values to choose warning messages.
 */
package com.lorvivik.connexoon_window.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.device.overkiz.IOSiren;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.manager.UiClassManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Effects;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.uiclass.UiClass;
import com.drarefen.epos.uiclass.overkiz.Siren;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.alldevices.CContactSensor;
import com.lorvivik.connexoon.fragments.ConnexoonSensorFragment;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon.utils.DateUtils;
import com.lorvivik.connexoon_window.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindowProtectionHelper
{


    /**
     * Searches all triggers, skipping sensors currently in CONTACT state, and counts sirens in any
     * state.
     */
    private static List<ContactSensor> getSensorAffectedByIOSiren()
    {
        return getSensorAffectedByIOSiren(ConnexoonSensorFragment.getConnexoonTriggers());
    }

    private static List<ContactSensor> getSensorAffectedByIOSiren(List<SetupTrigger> connexoonTriggers)
    {
        return getSensorAffectedByIOSiren(connexoonTriggers, true, false);
    }

    /**
     * Uses only contact triggers, keeps sensors in any contact state, and counts only sirens whose
     * state is ON.
     */
    public static List<ContactSensor> getSensorsFromRingingSirens()
    {
        return getSensorAffectedByIOSiren(ConnexoonSensorFragment.getConnexoonTriggersContact(), false, true);
    }


    private static List<ContactSensor> getSensorAffectedByIOSiren(List<SetupTrigger> connexoonTriggers, boolean filterContact, boolean activatedSirenOnly)
    {
        // Every early exit returns a new empty list, never null, so callers can test size
        // directly.
        if (connexoonTriggers == null || connexoonTriggers.size() == 0)
            return new ArrayList<>();
        UiClass uiClass = UiClassManager.getInstance().getUiClassByName(Siren.class.getSimpleName());
        if (uiClass == null || uiClass.getDevices() == null)
            return new ArrayList<>();
        // The contact sensor ui class acts only as a guard: when it or its devices are missing, no
        // sensor is reported.
        UiClass contactSensorUiClass = UiClassManager.getInstance().getUiClassByName(com.drarefen.epos.uiclass.overkiz.ContactSensor.class.getSimpleName());
        if (contactSensorUiClass == null || contactSensorUiClass.getDevices() == null)
            return new ArrayList<>();
        List<String> ioSirenUrls = new ArrayList<>();
        for (Device device : uiClass.getDevices())
        {
            if (device instanceof IOSiren)
            {
                if (activatedSirenOnly)
                {
                    IOSiren ioSiren = (IOSiren) device;
                    if (ioSiren.getCurrentSirenState() == EPOSDevicesStates.OnOffState.ON)
                        ioSirenUrls.add(device.getDeviceUrl());
                }
                else
                    ioSirenUrls.add(device.getDeviceUrl());

            }
        }
        // The same sensor can be matched by several triggers, effects or actions; using it as the
        // map key collapses those repeats.
        Map<ContactSensor, ContactSensor> matchingDevice = new HashMap<>();

        for (SetupTrigger connexoonTrigger : connexoonTriggers)
        {
            Device sensor = DeviceManager.getInstance().getDeviceByUrl(connexoonTrigger.getConditionBlock().getDeviceUrl());
            // Skips triggers whose condition device is unknown or not a contact sensor, and, when
            // filterContact is set, sensors whose current state is CONTACT.
            if (sensor == null || !(sensor instanceof ContactSensor) || (filterContact && ((ContactSensor) sensor).getCurrentContactState()== EPOSDevicesStates.ContactStates.CONTACT))
                continue;
            List<Effects> effects = connexoonTrigger.getEffects();
            for (Effects effect : effects)
            {
                // Only action-group effects that carry a local action group can reference a siren,
                // so other effect types are ignored.
                if (effect.getType() != Effects.EffectType.ActionGroupEffect || effect.getLocalActionGroup() == null)
                    continue;
                List<Action> actions = effect.getLocalActionGroup().getActions();
                if (actions == null)
                    continue;
                for (Action action : actions)
                {
                    // One action aimed at any collected siren URL is enough to mark the sensor.
                    if (ioSirenUrls.contains(action.getDeviceUrl()))
                    {
                        matchingDevice.put((ContactSensor) sensor, (ContactSensor) sensor);
                    }
                }
            }
        }
        // The result follows the map's key order, not trigger order, and keeps only sensors
        // LocalDeviceManager.isValidSensor accepts.
        List<ContactSensor> validSensor = new ArrayList<>(matchingDevice.keySet().size());
        List<ContactSensor> contactSensors = new ArrayList<>(matchingDevice.keySet().size());
        contactSensors.addAll(matchingDevice.keySet());
        for (ContactSensor contactSensor : contactSensors)
        {
            if (LocalDeviceManager.isValidSensor(contactSensor))
                validSensor.add(contactSensor);
        }
        return validSensor;
    }

    /**
     * Wraps a single trigger in a list so that only that trigger is checked.
     */
    public static boolean showDetectorsWithSatisfiedStates(Context context, SetupTrigger unassociateConnexoonTrigger)
    {
        List<SetupTrigger> list = new ArrayList<>(1);
        list.add(unassociateConnexoonTrigger);
        return showDetectorsWithSatisfiedStates(context, list);
    }

    public static boolean showDetectorsWithSatisfiedStates(Context context)
    {
        return showDetectorsWithSatisfiedStates(context, ConnexoonSensorFragment.getConnexoonTriggersContact());
    }


    /**
     * Returns false without showing anything when no sensor qualifies, and true once the warning
     * is shown. It skips sensors in CONTACT state and counts sirens in any state.
     */
    public static boolean showDetectorsWithSatisfiedStates(Context context, List<SetupTrigger> triggers)
    {
        List<ContactSensor> sensorAffectedByIOSiren = getSensorAffectedByIOSiren(triggers);
        if (sensorAffectedByIOSiren.size() == 0)
            return false;
        String message = Connexoon.CONTEXT.getString(R.string.connexoon_window_siren_at_leat_sensor_message);
        String closeSirenLabel = Connexoon.CONTEXT.getString(R.string.connexoon_window_siren_close_warning_message);
        // The message is HTML: intro text, a blank line, one red label per sensor on its own line,
        // another blank line, then the closing warning, rendered by Html.fromHtml.
        message += "<br><br>";
        for (Device device : sensorAffectedByIOSiren)
        {
            message += "<font color='#E52C14'>" + device.getLabel() + "</font><br>";
        }
        message += "<br>";
        message += closeSirenLabel;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.config_common_js_warning);
        builder.setMessage(Html.fromHtml(message));
        // A null listener on the neutral button means tapping it only dismisses the dialog.
        builder.setNeutralButton(R.string.config_common_js_ok, null);
        builder.create().show();
        return true;
    }


    /**
     * Picks the message resource (open, closed, open and closed) matching the current sensor states.
     *
     * @return the chosen resource, or -1 when none applies
     */
    private static int getMessageList(List<ContactSensor> sensorAffectedByIOSiren, List<SetupTrigger> setupTrigger, boolean onlyShowIfErrorOccured, int... sensorResources)
    {
        // Returns -1 when either list is empty, before the resource array is inspected.
        if (sensorAffectedByIOSiren.size() == 0 || setupTrigger.size() == 0)
            return -1;
        if (sensorResources.length < 2)
            throw new IllegalArgumentException("String resources should be of size 3 with open,close and openclose text");
        int messageId = -1;
        // When every trigger's first value falls in the same group, the choice rests on live
        // sensor states. For example, one CONTACT sensor and one NO_CONTACT sensor give
        // sensorResources[2]. Only NO_CONTACT gives [0], and anything else, including all CONTACT
        // or neither state, gives [1].
        if (isSameStateValueRequired(setupTrigger))
        {
            boolean openAvailable = false;
            boolean closedAvailable = false;
            for (ContactSensor contactSensor : sensorAffectedByIOSiren)
            {
                if (contactSensor.getCurrentContactState() == EPOSDevicesStates.ContactStates.CONTACT)
                    openAvailable = true;
                else if (contactSensor.getCurrentContactState() == EPOSDevicesStates.ContactStates.NO_CONTACT)
                    closedAvailable = true;
                // Once both states are seen, the answer is fixed, so the loop stops early.
                if (openAvailable && closedAvailable)
                {
                    messageId = sensorResources[2];
                    break;
                }

            }

            if (messageId == -1)
            {
                if (closedAvailable)
                {
                    return sensorResources[0];
                }
                else
                {
                    return sensorResources[1];
                }
            }
        }
        else if (!onlyShowIfErrorOccured || contradictoryStates(setupTrigger).size() == 0)
        {
            // With mixed trigger values the combined resource [2] is returned. When
            // onlyShowIfErrorOccured is set and contradictory triggers exist, the method falls
            // through to return -1.
            return sensorResources[2];
        }
        return messageId;
    }


    /**
     * Returns the OIDs, each once, of triggers whose device also has another trigger in the other
     * value group. For example, sensor A with T1 at 100 and T2 at 0 yields [T1, T2], while a
     * sensor whose triggers are all at 100 yields nothing.
     */
    private static List<String> contradictoryStates(List<SetupTrigger> triggerList)
    {
        List<String> fullyOpenSensors = new ArrayList<>();
        List<String> distinctStateSensors = new ArrayList<>();
        List<String> contradictiveSensors = new ArrayList<>();
        List<String> contradictiveDeviceTrigger = new ArrayList<>();
        String currentConditionBlockDeviceURL;
        for (SetupTrigger coreTrigger : triggerList)
        {
            List<String> stateSensors = coreTrigger.getConditionBlock().getValues();
            // Only the first condition value is read, and triggers without values are not
            // classified.
            if (stateSensors == null || stateSensors.size() == 0)
                continue;

            int state = DeviceStateUtils.getExactDeviceStateValue(stateSensors.get(0));
            if (state == 100)
                fullyOpenSensors.add(coreTrigger.getConditionBlock().getDeviceUrl());
            else
                distinctStateSensors.add(coreTrigger.getConditionBlock().getDeviceUrl());
        }

        for (String fullyOpenSensor : fullyOpenSensors)
        {
            if (distinctStateSensors.contains(fullyOpenSensor))
            {
                if (!contradictiveSensors.contains(fullyOpenSensor))
                    contradictiveSensors.add(fullyOpenSensor);
            }
        }

        if (contradictiveSensors.size() > 0)
        {
            for (SetupTrigger coreTrigger : triggerList)
            {
                currentConditionBlockDeviceURL = coreTrigger.getConditionBlock().getDeviceUrl();
                // Empty device URLs are skipped so they cannot match, and the OID check keeps
                // duplicates out.
                if (!StringUtils.isEmpty(currentConditionBlockDeviceURL)
                        && contradictiveSensors.contains(currentConditionBlockDeviceURL)
                        && !contradictiveDeviceTrigger.contains(coreTrigger.getOid()))
                    contradictiveDeviceTrigger.add(coreTrigger.getOid());
            }
        }
        return contradictiveDeviceTrigger;
    }

    /**
     * Returns false as soon as the first values include both 100 and something else. Triggers
     * without values are ignored, so an empty list, or one with no values at all, gives true.
     */
    private static boolean isSameStateValueRequired(List<SetupTrigger> setupTriggers)
    {
        boolean openAvailable = false;
        boolean closedAvailable = false;
        for (SetupTrigger trigger : setupTriggers)
        {
            List<String> triggerConditionValues = trigger.getConditionBlock().getValues();
            if (triggerConditionValues == null || triggerConditionValues.size() == 0)
                continue;
            int value = DeviceStateUtils.getExactDeviceStateValue(triggerConditionValues.get(0));
            if (value == 100)
                openAvailable = true;
            else
                closedAvailable = true;
            if (openAvailable && closedAvailable)
                return false;
        }
        return true;
    }

    public static Dialog getSirenWatcherDialog(Context ctx, List<ContactSensor> sensors, View.OnClickListener stopIOSirenListener)
    {
        // Returns null instead of a dialog when there is no sensor to show.
        if (sensors.size() < 1)
            return null;
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_siren_state_warning);
        // The dialog cannot be cancelled with back or an outside tap, so closing it depends on the
        // supplied stop listener.
        dialog.setCancelable(false);
        TextView textDate = (TextView) dialog.findViewById(R.id.text_date);
        TextView textDetectors = (TextView) dialog.findViewById(R.id.text_detectors);
        Button btnStop = (Button) dialog.findViewById(R.id.btn_stop);
        textDate.setText(DateUtils.getFormattedDateFull(Calendar.getInstance().getTimeInMillis()));
        String textWithState = "";
        for (Device device : sensors)
        {
            // Every sensor passed in must be a CContactSensor, or this cast throws
            // ClassCastException.
            CContactSensor contactSensor = (CContactSensor) device;
            // Builds one line per sensor as "label: current state".
            textWithState += contactSensor.getLabel() + ": " + contactSensor.getLabelForCurrentState() + "\n";

        }
        textDetectors.setText(textWithState);
        btnStop.setOnClickListener(stopIOSirenListener);
        return dialog;
    }

    public static void stopAllSiren(List<Device> sirens)
    {
        // Only IOSiren devices currently ON get an action, each holding the off command. They are
        // all sent together in one execution named with the siren-off string.
        List<Action> actions = new ArrayList<>();
        for (Device siren : sirens)
        {
            if (siren instanceof IOSiren)
            {
                IOSiren ioSiren = (IOSiren) siren;
                if (ioSiren.getCurrentSirenState() != EPOSDevicesStates.OnOffState.ON)
                    continue;
                Action action = new Action(siren.getDeviceUrl());
                action.addCommand(DeviceCommandUtils.getCommandForOffSiren());
                actions.add(action);
            }
        }
        String name = Connexoon.CONTEXT.getString(R.string.vendor_internal_dock_dock_js_action_sirenoff);
        ExecutionManager.getInstance().apply(actions, name, true);
    }


}
