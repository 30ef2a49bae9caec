/*
 * Builds the preset device-state conditions and the SLCheck question objects used when setting up
 * condition groups. Each get...Condition method returns a newly built list of
 * ConditionGroupCondition, each made from a state name, an expected value, the operator "EQUAL"
 * and a list of identifier strings; several branch on the global Connexoon.APP_TYPE, and
 * getAwningCondition can return null. Each getSLCheck... method takes such a list, stores it as
 * the default conditions of a new SLCheck, and sets a pair of state values, a label resource and
 * two option labels resolved through ConnexoonFragment.getStringFromRes. Calls share no state
 * beyond APP_TYPE and the string resources, so the methods can be called in any order.
 */
package com.lorvivik.connexoon.conditionGroups;

import android.text.TextUtils;

import com.drarefen.epos.models.ConditionGroupCondition;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Only static members and no fields, so nothing is cached: calling a getter twice yields two
 * independent lists or SLCheck objects.
 */
public class ConditionGroupConditionHelper {

    /**
     * Returns two conditions for the ACCESS app type and one otherwise. For ACCESS the list is
     * [ActiveZonesState EQUAL "" for one identifier, AlarmStatusState EQUAL "disarmed" for two
     * identifiers], in that order; for any other type only the disarmed condition is present.
     */
    public static List<ConditionGroupCondition> getAlarmCondition() {
        // Capacity 2 matches the largest case, the ACCESS branch plus the disarmed condition.
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(2);

        if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
            // This oid is scoped to the if block, which is why a second variable with the same
            // name can be declared after it.
            List<String> oid = new ArrayList<String>(1);
            oid.add("io:AlarmIOComponent");
            conditions.add(new ConditionGroupCondition("core:ActiveZonesState", "", "EQUAL", oid));
        }

        List<String> oid = new ArrayList<String>(2);
        oid.add("galtalor:LorvivikProtectAlarmController");
        oid.add("galtalor:HomeKeeperProAlarmController");
        conditions.add(new ConditionGroupCondition("galtalor:AlarmStatusState", "disarmed", "EQUAL", oid));
        return conditions;
    }


    /**
     * Splits the garage identifiers by the state they report: four on OpenClosedUnknownState and
     * two partial-position ones on OpenClosedPartialState, both compared with "open". The result
     * always holds exactly these two conditions, in this order.
     */
    public static List<ConditionGroupCondition> getGarageCondition() {
        List<String> oids = new ArrayList<String>(4);
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(1);

        oids.add("io:GarageOpenerIOComponent");
        oids.add("io:SlidingGarageOpenerIOComponent");
        oids.add("io:DiscreteGarageOpenerIOComponent");
        oids.add("io:RollingDoorOpenerIOComponent");
        conditions.add(new ConditionGroupCondition("core:OpenClosedUnknownState", "open", "EQUAL", oids));

        // A fresh list is created rather than clearing the old one, so the first condition's
        // identifier list stays unchanged whether or not the constructor copies its argument.
        oids = new ArrayList<String>(2);
        oids.add("io:DiscreteGarageOpenerWithPartialPositionIOComponent");
        oids.add("io:SlidingDiscreteGarageOpenerWithPartialPositionIOComponent");
        conditions.add(new ConditionGroupCondition("core:OpenClosedPartialState", "open", "EQUAL", oids));
        return conditions;
    }

    /**
     * One condition: three identifiers whose OpenClosedState must equal "open".
     */
    public static List<ConditionGroupCondition> getExtVenetianCondition() {
        List<String> oids = new ArrayList<String>(3);
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(1);

        oids.add("io:ExteriorVenetianBlindIOComponent");
        oids.add("io:ExteriorVenetianBlindWithWPIOComponent");
        oids.add("io:RollingDoorOpenerIOComponent");
        conditions.add(new ConditionGroupCondition("core:OpenClosedState", "open", "EQUAL", oids));
        return conditions;
    }

    /**
     * One condition on OpenClosedPedestrianState equal to "open", covering the five gate
     * identifiers added below.
     */
    public static List<ConditionGroupCondition> getGateCondition() {
        List<String> oids = new ArrayList<String>(5);
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(1);

        oids.add("io:GateOpenerIOComponent");
        oids.add("io:SlidingGateOpenerIOComponent");
        oids.add("io:DiscreteGateOpenerIOComponent");
        oids.add("io:SlidingDiscreteGateOpenerIOComponent");
        oids.add("io:SlidingDiscreteFullyPedestriableGateOpenerIOComponent");
        conditions.add(new ConditionGroupCondition("core:OpenClosedPedestrianState", "open", "EQUAL", oids));
        return conditions;
    }

    /**
     * One condition requiring OnOffState to equal "off" across all light identifiers; the capacity
     * of 21 equals the number of entries added.
     */
    public static List<ConditionGroupCondition> getLightCondition() {
        List<String> oids = new ArrayList<String>(21);
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(1);

        oids.add("io:RGBLightIOComponent");
        oids.add("io:DimmableRGBLightIOComponent");
        oids.add("io:OnOffLightIOComponent");
        oids.add("io:DimmableLightIOComponent");
        oids.add("hue:HueLampHUEComponent");
        oids.add("hue:HueSpotHUEComponent");
        oids.add("hue:BloomHUEComponent");
        oids.add("hue:LightStripsHUEComponent");
        oids.add("hue:HueLuxHUEComponent");
        oids.add("hue:PhoenixHUEComponent");
        oids.add("hue:GoHUEComponent");
        oids.add("hue:ColorLightModuleHUEComponent");
        oids.add("hue:ColorTemperatureModuleHUEComponent");
        oids.add("hue:LightStripsPlusHUEComponent");
        oids.add("hue:GenericColorLightHUEComponent");
        oids.add("hue:GenericDimmableLightHUEComponent");
        oids.add("hue:GenericColorTemperatureLightHUEComponent");
        oids.add("hue:GenericExtendedColorLightHUEComponent");
        oids.add("io:LightMicroModuleLorvivikIOComponent");
        oids.add("galtalor:LightController");
        oids.add("io:DimmableColorTemperatureLightIOComponent");
        conditions.add(new ConditionGroupCondition("core:OnOffState", "off", "EQUAL", oids));
        return conditions;
    }

    /**
     * Two conditions, both aiming at a closed shutter: six identifiers on OpenClosedState
     * "closed", then three on ClosureOrRockerPositionState.
     */
    public static List<ConditionGroupCondition> getShutterCondition() {
        List<String> oids = new ArrayList<String>(6);
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(2);

        oids.add("io:RollerShutterGenericIOComponent");
        oids.add("io:RollerShutterVeluxIOComponent");
        oids.add("io:ProjectionRollerShutterIOComponent");
        oids.add("io:DualRollerShutterIOComponent");
        oids.add("io:RollerShutterWithLowSpeedManagementIOComponent");
        oids.add("io:MicroModuleRollerShutterLorvivikIOComponent");
        conditions.add(new ConditionGroupCondition("core:OpenClosedState", "closed", "EQUAL", oids));

        // New list for the same reason as in getGarageCondition: the first condition keeps its six
        // identifiers.
        oids = new ArrayList<String>(3);
        oids.add("io:AdjustableSlatsRollerShutterIOComponent");
        oids.add("io:GradHermeticIOComponent");
        oids.add("io:VRHollaIOComponent");
        // The position is passed as the text "100", not a number, matching the string-typed value
        // argument used everywhere else.
        conditions.add(new ConditionGroupCondition("core:ClosureOrRockerPositionState", "100", "EQUAL", oids));
        return conditions;
    }

    /**
     * Chooses identifiers by app type: TERRACE gives one identifier, WINDOW gives two, and any
     * other type yields null rather than an empty list, so callers must check for null before
     * passing the result to getSLCheckAwning. Example: APP_TYPE WINDOW gives one OpenClosedState
     * "open" condition over two identifiers.
     */
    public static List<ConditionGroupCondition> getAwningCondition() {
        List<String> oids = new ArrayList<String>(2);
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(1);

        // The two checks are separate ifs, but APP_TYPE can equal only one enum constant, so at
        // most one branch adds identifiers.
        if (Connexoon.APP_TYPE == Connexoon.Type.TERRACE) {
            oids.add("io:HorizontalAwningIOComponent");
        }

        if (Connexoon.APP_TYPE == Connexoon.Type.WINDOW) {
            oids.add("io:DropArmAwningIOComponent");
            oids.add("io:AwningValanceIOComponent");
        }

        // other app types have no awning condition
        if (oids.isEmpty()) {
            return null;
        }

        conditions.add(new ConditionGroupCondition("core:OpenClosedState", "open", "EQUAL", oids));
        return conditions;
    }

    /**
     * One OpenClosedState "open" condition for a single identifier; that identifier also appears
     * in the WINDOW branch of getAwningCondition.
     */
    public static List<ConditionGroupCondition> getLambrequinCondition() {
        List<String> oids = new ArrayList<String>(1);
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(1);

        oids.add("io:AwningValanceIOComponent");
        conditions.add(new ConditionGroupCondition("core:OpenClosedState", "open", "EQUAL", oids));
        return conditions;
    }

    /**
     * Unlike getAwningCondition this never returns null. WINDOW gives one condition for one
     * side-screen identifier; any other type gives two: OpenClosedState "open" for two
     * identifiers, then SlatsOpenClosedState "open" for two slat-based identifiers.
     */
    public static List<ConditionGroupCondition> getPeragolaCondition() {
        List<String> oids;
        List<ConditionGroupCondition> conditions;

        if (Connexoon.APP_TYPE == Connexoon.Type.WINDOW) {
            oids = new ArrayList<String>(1);
            conditions = new ArrayList<ConditionGroupCondition>(1);

            oids.add("io:PergolaSideScreenIOComponent");
            conditions.add(new ConditionGroupCondition("core:OpenClosedState", "open", "EQUAL", oids));
        } else {
            oids = new ArrayList<String>(3);
            conditions = new ArrayList<ConditionGroupCondition>(2);

            oids.add("io:PergolaRailGuidedAwningIOComponent");
            oids.add("io:PergolaScreenIOComponent");
            conditions.add(new ConditionGroupCondition("core:OpenClosedState", "open", "EQUAL", oids));

            // Fresh list so the first condition's two identifiers are not mixed with the
            // slat-based ones.
            oids = new ArrayList<String>(2);
            oids.add("io:BioclimaticPergolaIOComponent");
            oids.add("io:SimpleBioclimaticPergolaIOComponent");
            conditions.add(new ConditionGroupCondition("core:SlatsOpenClosedState", "open", "EQUAL", oids));
        }

        return conditions;
    }

    /**
     * Two identifiers, each on its own state: the discrete one must report OnOffState "on", the
     * other LevelState "0". Each gets its own one-entry list so the two conditions do not share
     * identifiers.
     */
    public static List<ConditionGroupCondition> getExteriorHeatingCondition() {
        List<ConditionGroupCondition> conditions;
        List<String> oids;

        conditions = new ArrayList<ConditionGroupCondition>(2);
        oids = new ArrayList<String>(1);
        oids.add("io:DiscreteExteriorHeatingIOComponent");
        conditions.add(new ConditionGroupCondition("core:OnOffState", "on", "EQUAL", oids));
        oids = new ArrayList<String>(1);
        oids.add("io:ExteriorHeatingIOComponent");
        conditions.add(new ConditionGroupCondition("core:LevelState", "0", "EQUAL", oids));

        return conditions;
    }

    /**
     * One condition on OnOffState equal to "on" for three switch-type identifiers; the ArrayList
     * grows past its initial capacity of 1 as entries are added.
     */
    public static List<ConditionGroupCondition> getOnOffCondition() {
        List<String> oids = new ArrayList<String>(1);
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(1);

        oids.add("io:OnOffIOComponent");
        oids.add("io:SwitchMicroModuleIOComponent");
        oids.add("io:SwitchMicroModuleLorvivikIOComponent");
        conditions.add(new ConditionGroupCondition("core:OnOffState", "on", "EQUAL", oids));
        return conditions;
    }

    /**
     * One LockedUnlockedState "locked" condition over three door-lock identifiers.
     */
    public static List<ConditionGroupCondition> getLockCondition() {
        List<String> oids = new ArrayList<String>(3);
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(1);

        oids.add("io:DoorLockIOComponent");
        oids.add("io:LockUnlockDoorLockWithUnknownPositionIOComponent");
        oids.add("io:UnlockDoorLockWithUnknownPositionIOComponent");
        conditions.add(new ConditionGroupCondition("core:LockedUnlockedState", "locked", "EQUAL", oids));
        return conditions;
    }

    /**
     * Same state and value as getLockCondition, with the window lock and a lockable sliding-window
     * identifier added, giving five identifiers in this insertion order.
     */
    public static List<ConditionGroupCondition> getLockConditionForWindowLock() {
        List<String> oids = new ArrayList<String>(4);
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(1);

        oids.add("io:DoorLockIOComponent");
        oids.add("io:WindowLockIOComponent");
        oids.add("io:LockUnlockDoorLockWithUnknownPositionIOComponent");
        oids.add("io:UnlockDoorLockWithUnknownPositionIOComponent");
        oids.add("io:PositionableAndLockableSlidingWindowComponent");
        conditions.add(new ConditionGroupCondition("core:LockedUnlockedState", "locked", "EQUAL", oids));
        return conditions;
    }

    /**
     * One OpenClosedState "open" condition over four blind and awning identifiers.
     */
    public static List<ConditionGroupCondition> getScreenCondition() {
        List<String> oids = new ArrayList<String>(4);
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(1);

        oids.add("io:VerticalInteriorBlindGenericIOComponent");
        oids.add("io:VerticalInteriorBlindVeluxIOComponent");
        oids.add("io:VerticalExteriorAwningIOComponent");
        oids.add("io:VenetianBlindIOComponent");
        conditions.add(new ConditionGroupCondition("core:OpenClosedState", "open", "EQUAL", oids));
        return conditions;
    }

    /*
     * currently here, we only have one element so sideeffect is ok but if later we have multiple element in here,
     * the fact that we name each state to closed might produce bug.
     */
    public static List<ConditionGroupCondition> getExteriorScreenCondition() {
        // Its one identifier also appears in getScreenCondition, which compares it with "open"
        // instead of "closed".
        List<String> oids = new ArrayList<String>(1);
        List<ConditionGroupCondition> conditions = new ArrayList<ConditionGroupCondition>(1);

        oids.add("io:VerticalExteriorAwningIOComponent");
        conditions.add(new ConditionGroupCondition("core:OpenClosedState", "closed", "EQUAL", oids));
        return conditions;
    }

    /**
     * With APP_TYPE WINDOW the result is two conditions: ContactState "open" for three contact
     * sensors, then OpenClosedState "open" for five identifiers starting with the window lock. Any
     * other type gives only the OpenClosedState condition with the remaining four identifiers.
     */
    public static List<ConditionGroupCondition> getWindowOpenCloseCondition() {
        List<String> oids;
        List<ConditionGroupCondition> conditions;
        // Read once, so both branches below see the same app type even if the global changes
        // between them.
        boolean useWindowComponentOid = Connexoon.APP_TYPE == Connexoon.Type.WINDOW;

        // The capacity follows the number of conditions that will be added, 2 or 1.
        conditions = new ArrayList<ConditionGroupCondition>(useWindowComponentOid ? 2 : 1);
        if (useWindowComponentOid) {
            oids = new ArrayList<String>(3);
            oids.add("io:ContactIOSystemSensor");
            oids.add("io:LorvivikContactIOSystemSensor");
            oids.add("io:LorvivikBasicContactIOSystemSensor");
            conditions.add(new ConditionGroupCondition("core:ContactState", "open", "EQUAL", oids));
        }

        // Only a capacity hint; the list ends up with five entries for WINDOW and four otherwise.
        oids = new ArrayList<String>(useWindowComponentOid ? 4 : 5);
        if (useWindowComponentOid) {
            oids.add("io:WindowLockIOComponent");
        }

        oids.add("io:WindowOpenerGenericIOComponent");
        oids.add("io:WindowOpenerVeluxIOComponent");
        oids.add("io:LockUnlockDoorLockWithUnknownPositionIOComponent");
        oids.add("io:UnlockDoorLockWithUnknownPositionIOComponent");
        conditions.add(new ConditionGroupCondition("core:OpenClosedState", "open", "EQUAL", oids));

        return conditions;
    }


    /**
     * Builds the contact question for window conditions. In every builder the two option labels
     * are passed in the same order as the two state values, so here "closed" pairs with the closed
     * label and "open" with the open label.
     */
    public static SLCheck getSLCheckWindowOpenClose(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("closed", "open");
        q.setLabelRes(R.string.connexoon_check_home_question_contact);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_closed), ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_open));
        return q;
    }

    /**
     * Same closed/open states and contact labels as the window builder, differing only in its
     * label resource.
     */
    public static SLCheck getSLCheckGarage(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("closed", "open");
        q.setLabelRes(R.string.core_common_js_uiclasses_garagedoor_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_closed), ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_open));
        return q;
    }

    /**
     * Gate variant of the closed/open contact question; only the label resource differs.
     */
    public static SLCheck getSLCheckGate(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("closed", "open");
        q.setLabelRes(R.string.core_common_js_uiclasses_gate_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_closed), ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_open));
        return q;
    }

    /**
     * Off/on question with "off" first, paired with the off and on command labels in the same
     * order.
     */
    public static SLCheck getSLCheckLight(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("off", "on");
        q.setLabelRes(R.string.core_common_js_uiclasses_light_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_common_common_js_commands_light_off), ConnexoonFragment.getStringFromRes(R.string.vendor_common_common_js_commands_light_on));
        return q;
    }

    /**
     * Same states and labels as getSLCheckLight, with an on/off label resource.
     */
    public static SLCheck getSLCheckOnOff(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("off", "on");
        q.setLabelRes(R.string.core_common_js_uiclasses_onoff_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_common_common_js_commands_light_off), ConnexoonFragment.getStringFromRes(R.string.vendor_common_common_js_commands_light_on));
        return q;
    }

    /**
     * Reuses the light off/on command labels for the heater; only the label resource differs.
     */
    public static SLCheck getSLCheckExteriorHeater(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("off", "on");
        q.setLabelRes(R.string.core_common_js_uiclasses_exteriorheatingsystem_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_common_common_js_commands_light_off), ConnexoonFragment.getStringFromRes(R.string.vendor_common_common_js_commands_light_on));
        return q;
    }

    /**
     * State values start with "open", so the deploy label pairs with "open" and the undeploy label
     * with "closed".
     */
    public static SLCheck getSLCheckAwning(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("open", "closed");
        q.setLabelRes(R.string.core_common_js_uiclasses_awning_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_common_common_js_commands_motor_deploy), ConnexoonFragment.getStringFromRes(R.string.vendor_common_common_js_commands_motor_undeploy));
        return q;
    }

    /**
     * Open-first like the awning question, but it shows the contact open/closed labels instead of
     * deploy/undeploy.
     */
    public static SLCheck getSLCheckLambrequin(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("open", "closed");
        q.setLabelRes(R.string.lambrequin);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_open), ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_closed));
        return q;
    }

    /**
     * Same open-first states and deploy/undeploy labels as getSLCheckAwning, with a pergola label
     * resource.
     */
    public static SLCheck getSLCheckPergola(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("open", "closed");
        q.setLabelRes(R.string.core_common_js_uiclasses_pergola_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_common_common_js_commands_motor_deploy), ConnexoonFragment.getStringFromRes(R.string.vendor_common_common_js_commands_motor_undeploy));
        return q;
    }

    /**
     * Closed-first contact question for shutters; the conditions passed in usually come from
     * getShutterCondition.
     */
    public static SLCheck getSLCheckShutter(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("closed", "open");
        q.setLabelRes(R.string.core_common_js_uiclasses_rollershutter_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_closed), ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_open));
        return q;
    }

    /**
     * Closed-first contact question that differs from the shutter builder only in its label
     * resource.
     */
    public static SLCheck getSLCheckWindow(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("closed", "open");
        q.setLabelRes(R.string.core_common_js_uiclasses_window_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_closed), ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_open));
        return q;
    }

    /**
     * Closed/open contact question for exterior venetian blinds.
     */
    public static SLCheck getSLCheckExtVenetian(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("closed", "open");
        q.setLabelRes(R.string.core_common_js_uiclasses_exteriorvenetianblind_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_closed), ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_open));
        return q;
    }

    /**
     * Closed/open contact question for screens.
     */
    public static SLCheck getSLCheckScreen(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("closed", "open");
        q.setLabelRes(R.string.core_common_js_uiclasses_screen_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_closed), ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_open));
        return q;
    }

    /**
     * The only builder that also calls setValues, with two maps holding "stateValue", "operator"
     * and "translation". For WINDOW both maps hold "disarmed"; otherwise both hold an empty
     * string. Because the values match, the first map (EQUAL, off translation) and the second
     * (NOTEQUAL, on translation) differ only in operator.
     */
    public static SLCheck getSLCheckAlarm(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        boolean useWindowComponentOid = Connexoon.APP_TYPE == Connexoon.Type.WINDOW;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        HashMap<String, String> hashMap2 = new HashMap<String, String>();
        hashMap.put("stateValue", useWindowComponentOid ? "disarmed" : "");
        hashMap.put("operator", "EQUAL");
        hashMap.put("translation", ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik2_hue_hue_js_commands_off));
        hashMap2.put("stateValue", useWindowComponentOid ? "disarmed" : "");
        hashMap2.put("operator", "NOTEQUAL");
        hashMap2.put("translation", ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik2_hue_hue_js_commands_on));
        // Order matters: index 0 is the EQUAL/off entry and index 1 the NOTEQUAL/on entry,
        // matching the order of the option labels set below.
        List<HashMap<String, String>> values = new ArrayList<HashMap<String, String>>();
        values.add(hashMap);
        values.add(hashMap2);
        q.setValues(values);
        String stateoff = useWindowComponentOid ? "disarmed" : "";
        // stateoff and stateon are built from the same expression, so setStateValues receives the
        // same value twice.
        String stateon = useWindowComponentOid ? "disarmed" : "";
        q.setStateValues(stateoff, stateon);
        q.setLabelRes(R.string.core_common_js_uiclasses_alarm_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik2_hue_hue_js_commands_off), ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik2_hue_hue_js_commands_on));
        return q;
    }

    /**
     * States "locked" then "unlocked", paired in that order with the lock and unlock command
     * labels.
     */
    public static SLCheck getSLCheckLock(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("locked", "unlocked");
        q.setLabelRes(R.string.core_common_js_uiclasses_window_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_io_lock_doorlock_js_commands_lock), ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_io_lock_doorlock_js_commands_unlock));
        return q;
    }

    /**
     * Closed/open contact question whose label resource matches getExteriorScreenCondition.
     */
    public static SLCheck getSLCheckExteriorScreens(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("closed", "open");
        q.setLabelRes(R.string.core_common_js_uiclasses_exteriorscreen_1);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_closed), ConnexoonFragment.getStringFromRes(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_open));
        return q;
    }


    /**
     * Only one real option: the state pair is "noDefect" and null, and the option labels are the
     * OK text and null, so code reading the second state or label must cope with null.
     */
    public static SLCheck getSLCheckSensor(List<ConditionGroupCondition> conditions) {
        SLCheck q = new SLCheck();
        q.setDefaultConditions(conditions);
        q.setStateValues("noDefect", null);
        q.setLabelRes(R.string.tahoma_view_sensor_view_historyview_js_batterylevel);
        q.setOptionsLabel(ConnexoonFragment.getStringFromRes(R.string.config_common_js_ok), null);
        return q;
    }

    /**
     * Resolves the resource through Connexoon.CONTEXT rather than ConnexoonFragment, so CONTEXT
     * must be set before the call or getString throws NullPointerException. TextUtils.isEmpty is
     * true for null and for zero length, so a null string comes back as "" and the result is never
     * null.
     */
    public static String getLabel(int res) {
        String str = Connexoon.CONTEXT.getString(res);
        return TextUtils.isEmpty(str) ? "" : str;
    }
}
