/*
 * Tests the home screen's ambiance page in edit mode, the ambiance editor and the leaving-home
 * check, through the app's own views. Results are read in two places: the app's managers
 * (ActionGroupManager, LocalConditionGroupManager) and what CloudStandIn saved or reports as
 * device states. Device changes are made directly on CloudStandIn, and the tests poll with waitFor
 * until the app shows them. The helpers at the bottom find fragments: screen() waits for the
 * house's content fragment of a type to be resumed, page() picks the resumed child of
 * HomeFragment, and ambiances() first fills in the first-start name screen when it appears.
 */
package com.lorvivik.connexoon_window.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.adapters.IfThenDeviceAdapter;
import com.lorvivik.connexoon.conditionGroups.ConditionGroupFragment;
import com.lorvivik.connexoon.conditionGroups.FailedDevicesListFragment;
import com.lorvivik.connexoon.conditionGroups.LocalConditionGroupManager;
import com.lorvivik.connexoon.conditionGroups.SLCheck;
import com.lorvivik.connexoon.enums.AmbianceProtectionMode;
import com.lorvivik.connexoon.fragments.DeviceDetailDialogFragment;
import com.lorvivik.connexoon.fragments.FirstFragment;
import com.lorvivik.connexoon_window.AppTest;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.fragments.AmbianceFragment;
import com.lorvivik.connexoon_window.fragments.HomeFragment;
import com.lorvivik.connexoon_window.fragments.ScenarioEditFragment;
import com.lorvivik.standin.cloud.CloudStandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ambiances of the home screen; checking the house before leaving. */
public class AmbianceTest extends AppTest {
    /**
     * Matched against Device.getDeviceUrl() in the editor's list and against "deviceURL" in the
     * saved JSON.
     */
    static final String SHUTTER = "io://1234-5678-9012/4263171";
    static final String SOCKET = "io://1234-5678-9012/2290561";
    static final String KITCHEN_SENSOR = "io://1234-5678-9012/5520117";
    static final String BEDROOM_SENSOR = "io://1234-5678-9012/5520118";

    @Test
    public void anAmbianceIsCreatedLaunchedAndDeleted() throws JSONException {
        HouseActivity house = loginToHouse();
        AmbianceFragment ambiances = ambiances(house);
        click(ambiances.requireView(), R.id.imgbtn_edit);
        // In edit mode, the top-left slot opens ScenarioEditFragment for a new ambiance.
        click(ambiances.requireView(), R.id.widget_edit_top_left);
        ScenarioEditFragment edit = screen(house, ScenarioEditFragment.class);
        // a new ambiance starts with the devices' current actions: keep the shutter's (open), add the garden socket
        // switched on in its own dialog
        keepOnly(edit, SHUTTER);
        // Tapping a device that has no action opens its detail dialog, where the action is chosen.
        tapDevice(edit, SOCKET);
        View dialog = deviceDialog(house);
        // Switches the socket on, then confirms so the "on" command becomes its action.
        click(dialog, R.id.onoffview);
        click(dialog, R.id.btn_ok);
        // and protect the windows while it runs
        click(edit.requireView(), R.id.text_wind_protection);
        AlertDialog protection = (AlertDialog) ShadowDialog.getLatestDialog();
        // The protection mode's value doubles as its row position in the choice list.
        protection.getListView().performItemClick(null, AmbianceProtectionMode.on.getValue(), 0);
        protection.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog must be dismissed before OK is tapped on the editor underneath.
        waitFor(() -> !protection.isShowing(), 5);
        click(edit.requireView(), R.id.txt_ok);
        // The save is complete when slot 1 holds a group and the editor has been removed.
        waitFor(() -> group(1) != null && !edit.isAdded(), 20);
        String oid = group(1).getActionGroupOID();
        JSONObject saved = saved(oid);
        JSONArray actions = saved.getJSONArray("actions");
        assertEquals(2, actions.length());
        assertEquals(SHUTTER, actions.getJSONObject(0).getString("deviceURL"));
        // Actions are saved in list order: the shutter kept from the start, then the socket added.
        assertEquals(SOCKET, actions.getJSONObject(1).getString("deviceURL"));
        assertEquals("on", actions.getJSONObject(1).getJSONArray("commands").getJSONObject(0).getString("name"));
        // metadata is saved as a JSON string, so it is parsed a second time to read
        // windowProtection.
        assertEquals("on", new JSONObject(saved.getString("metadata")).getString("windowProtection"));

        // the house changes, then the ambiance brings the shutter up again and the socket on
        CloudStandIn.setDeviceState(SHUTTER, "core:ClosureState", 100);
        click(ambiances.requireView(), R.id.imgbtn_edit);
        // Launching the ambiance must bring ClosureState back from 100 to 0 and turn the socket
        // on; both are polled on CloudStandIn.
        click(ambiances.requireView(), R.id.widget_top_left);
        waitFor(() -> "0".equals(CloudStandIn.getDeviceState(SHUTTER, "core:ClosureState"))
                && "on".equals(CloudStandIn.getDeviceState(SOCKET, "core:OnOffState")), 20);

        // deleted: nothing left selected
        click(ambiances.requireView(), R.id.imgbtn_edit);
        click(ambiances.requireView(), R.id.widget_edit_top_left);
        ScenarioEditFragment last = screen(house, ScenarioEditFragment.class);
        // With no URLs, every action is tapped away. Saving an ambiance without actions deletes
        // it.
        keepOnly(last);
        click(last.requireView(), R.id.txt_ok);
        // Deletion must reach both CloudStandIn's saved groups and ActionGroupManager.
        waitFor(() -> saved(oid) == null && group(1) == null, 20);
        // and its edit screen is left
        waitFor(() -> !(content(house) instanceof ScenarioEditFragment), 20);
    }

    @Test
    public void aFortyFirstActionGroupIsRefused() {
        HouseActivity house = loginToHouse();
        AmbianceFragment ambiances = ambiances(house);
        // the setup holds its quota of 40 action groups: the house's two and 38 made on another phone
        List<Action> actions = ActionGroupManager.getInstance().getActionGroups().get(0).getActions();
        for (int i = 0; i < 38; i++) {
            // Made through the manager, not the UI, as another phone would make them.
            ActionGroupManager.getInstance().createActionGroup(new ActionGroup.Builder().name("Group " + i).setActions(actions).build());
        }
        // 2 existing groups + 38 new ones = 40, the quota.
        waitFor(() -> ActionGroupManager.getInstance().getActionGroups().size() == 40, 30);
        click(ambiances.requireView(), R.id.imgbtn_edit);
        click(ambiances.requireView(), R.id.widget_edit_top_left);
        ScenarioEditFragment edit = screen(house, ScenarioEditFragment.class);
        click(edit.requireView(), R.id.txt_ok);
        // At the quota, OK on the editor shows a warning dialog instead of saving.
        TextView warning = ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_device);
        assertEquals(app.getString(R.string.tahoma_view_scenario_scenario_js_maxnowarning), warning.getText().toString());
        // nothing is sent
        long later = System.currentTimeMillis() + 2000;
        // Waits 2000 ms of wall time so that any request sent would have reached CloudStandIn
        // before the count is read.
        waitFor(() -> System.currentTimeMillis() > later, 5);
        assertEquals(40, CloudStandIn.getSaved("actionGroups").length());
        assertNull(group(1));
    }

    @Test
    public void checkingTheHouseListsTheWindowsLeftOpen() {
        HouseActivity house = loginToHouse();
        AmbianceFragment ambiances = ambiances(house);
        // edit mode, then the house: the checks to make before leaving; check that the windows are closed
        click(ambiances.requireView(), R.id.imgbtn_edit);
        // In edit mode, the home slot opens ConditionGroupFragment.
        click(ambiances.requireView(), R.id.widget_home);
        ConditionGroupFragment checks = screen(house, ConditionGroupFragment.class);
        ListView rows = checks.requireView().findViewById(R.id.list_condition);
        int windows = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Finds the check row for the contact sensors by its label resource; if several rows
            // match, the last one is used.
            if (((SLCheck) rows.getAdapter().getItem(i)).getLabelRes() == R.string.connexoon_check_home_question_contact) {
                windows = i;
            }
        }
        // Builds the row's view through the adapter, so its toggles can be clicked without laying
        // out the list.
        View row = rows.getAdapter().getView(windows, null, rows);
        click(row, R.id.cgtoggle1);
        click(row, R.id.csoption1);
        click(checks.requireView(), R.id.txt_ok);
        HomeFragment home = screen(house, HomeFragment.class);
        // Confirming the checks stores one condition group for the app.
        assertNotNull(LocalConditionGroupManager.getInstance().getConditionGroupForApp());

        // two windows stay open: the check fails and its detail lists them
        CloudStandIn.setDeviceState(KITCHEN_SENSOR, "core:ContactState", "open");
        CloudStandIn.setDeviceState(BEDROOM_SENSOR, "core:ContactState", "open");
        // Looked up again so that the currently resumed AmbianceFragment is used.
        AmbianceFragment page = ambiances(house);
        click(page.requireView(), R.id.imgbtn_edit);
        // The same two taps now lead to the check's result in HomeFragment's txt_condition_text.
        click(page.requireView(), R.id.widget_home);
        TextView result = home.requireView().findViewById(R.id.txt_condition_text);
        waitFor(() -> result.getText().toString().equals(app.getString(R.string.connexoon_conditiongrou_failure)), 20);
        click(home.requireView(), R.id.btn_condition_detail);
        FailedDevicesListFragment failed = screen(house, FailedDevicesListFragment.class);
        ListView list = failed.requireView().findViewById(R.id.list_faileddevices);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add(((Device) list.getAdapter().getItem(i)).getDeviceUrl());
        }
        // Failed sensors are listed in this order: kitchen, then bedroom.
        assertEquals(Arrays.asList(KITCHEN_SENSOR, BEDROOM_SENSOR), listed);

        // closed again, the house passes the check
        house.getSupportFragmentManager().popBackStack();
        CloudStandIn.setDeviceState(KITCHEN_SENSOR, "core:ContactState", "closed");
        CloudStandIn.setDeviceState(BEDROOM_SENSOR, "core:ContactState", "closed");
        HomeFragment back = screen(house, HomeFragment.class);
        // A single tap on the home slot runs the check again.
        click(ambiances(house).requireView(), R.id.widget_home);
        TextView passed = back.requireView().findViewById(R.id.txt_condition_text);
        waitFor(() -> passed.getText().toString().equals(app.getString(R.string.connexoon_conditiongrou_success)), 20);
    }

    /** Taps the selected devices of the editor's list that are not named: the tap takes their action out. */
    private static void keepOnly(ScenarioEditFragment edit, String... urls) {
        ListView list = edit.requireView().findViewById(R.id.list_scenario);
        IfThenDeviceAdapter devices = (IfThenDeviceAdapter) list.getAdapter();
        for (int i = 0; i < devices.getCount(); i++) {
            Device device = devices.getItem(i);
            if (device != null && !Arrays.asList(urls).contains(device.getDeviceUrl())
                    && urls(devices.getActions()).contains(device.getDeviceUrl())) {
                list.performItemClick(null, i, i);
            }
        }
        // Holds only when every named device already had an action, since this loop never adds
        // one.
        assertEquals(urls.length, devices.getActions().size());
    }

    private static void tapDevice(Fragment edit, String url) {
        ListView list = edit.requireView().findViewById(R.id.list_scenario);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Device device = (Device) list.getAdapter().getItem(i);
            if (device != null && url.equals(device.getDeviceUrl())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when the device is missing from the editor's list.
        throw new AssertionError("no " + url + " in the list");
    }

    /** The device dialog the app opened (DeviceDetailDialogFragment), once it shows. */
    static View deviceDialog(HouseActivity house) {
        waitFor(() -> {
            DialogFragment shown = (DialogFragment) house.getSupportFragmentManager().findFragmentByTag(DeviceDetailDialogFragment.TAG);
            return shown != null && shown.getDialog() != null && shown.getDialog().isShowing();
        }, 10);
        DialogFragment shown = (DialogFragment) house.getSupportFragmentManager().findFragmentByTag(DeviceDetailDialogFragment.TAG);
        // The dialog's decor view, so its buttons can be found by id.
        return shown.getDialog().getWindow().getDecorView();
    }

    /** The action group as the stand-in holds it, null when none. */
    private static JSONObject saved(String oid) {
        JSONArray groups = CloudStandIn.getSaved("actionGroups");
        for (int i = 0; i < groups.length(); i++) {
            // optJSONObject and optString avoid an exception on an odd entry; the result is null
            // when no oid matches.
            if (oid.equals(groups.optJSONObject(i).optString("oid"))) return groups.optJSONObject(i);
        }
        return null;
    }

    private static List<String> urls(List<Action> actions) {
        List<String> urls = new ArrayList<>();
        for (Action action : actions) {
            urls.add(action.getDeviceUrl());
        }
        return urls;
    }

    private static ActionGroup group(int position) {
        // AMBIANCE_HELPER maps a slot position to an action group id; the lookup gives null while
        // the slot is empty.
        return ActionGroupManager.getInstance().getActionGroupById(
                com.lorvivik.connexoon.Connexoon.AMBIANCE_HELPER.getScenarioForPosition(position));
    }

    /** The home screen's ambiance page, once the first start's name screen is filled in. */
    static AmbianceFragment ambiances(HouseActivity house) {
        waitFor(() -> content(house) != null, 20);
        // The first start asks for a name before the home screen appears; a name is filled in and
        // validated.
        if (content(house) instanceof FirstFragment) {
            View first = content(house).requireView();
            ((EditText) first.findViewById(R.id.username)).setText("Anna");
            click(first, R.id.validate);
        }
        HomeFragment home = screen(house, HomeFragment.class);
        // HomeFragment creates its pages as child fragments, so the wait covers them being
        // resumed.
        waitFor(() -> page(home, AmbianceFragment.class) != null, 20);
        return page(home, AmbianceFragment.class);
    }

    static <T extends Fragment> T page(Fragment home, Class<T> kind) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // Only a resumed child counts; pages that are present but not resumed are ignored.
            if (kind.isInstance(f) && f.isResumed()) return kind.cast(f);
        }
        return null;
    }

    static <T extends Fragment> T screen(HouseActivity house, Class<T> kind) {
        // A screen of the right type is returned only once it is resumed, so its view is ready to
        // click.
        waitFor(() -> kind.isInstance(content(house)) && content(house).isResumed(), 20);
        return kind.cast(content(house));
    }

    static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        // performClick returns true only if a click listener ran, so a tap that did nothing fails
        // the test.
        assertTrue(view.performClick());
    }
}
