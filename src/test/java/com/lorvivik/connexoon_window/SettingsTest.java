/*
 * Robolectric tests that drive the configuration screen opened from the navigation drawer. They
 * cover renaming and retyping a device, deleting one that a rule uses, adding io actuators, door
 * locks and lamps, and the three io key workflows. Each test starts with openConfiguration, taps
 * views directly, and waits with waitFor because answers arrive later. The screen and step helpers
 * wait until the house's content fragment has the wanted class and a view before anything is read
 * from it. mHouse is replaced whenever a test recreates the activity, so later helpers reach the
 * new one. Results are checked through DeviceManager, SetupTriggerManager, CloudStandIn's saved
 * data, toasts and the home screen's device strip.
 */
package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.SetupTrigger;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.fragments.DashBoardFragment;
import com.lorvivik.connexoon.fragments.SettingsFragment;
import com.lorvivik.connexoon.fragments.addDevice.AddDeviceIOConfigFragment;
import com.lorvivik.connexoon.fragments.addDevice.AddDeviceStep0Fragment;
import com.lorvivik.connexoon.fragments.addDevice.AddDeviceStep1Fragment;
import com.lorvivik.connexoon.fragments.addDevice.AddDeviceStep2Fragment;
import com.lorvivik.connexoon.fragments.addDevice.AddDeviceTransferKeyFragment;
import com.lorvivik.connexoon.fragments.addDevice.NewDevicesFragment;
import com.lorvivik.connexoon.fragments.addDevice.lorvivikProtect.LorvivikProtectLoginFragment;
import com.lorvivik.connexoon.fragments.addDevice.opendoors.OpenDoorsCandidateFragment;
import com.lorvivik.connexoon.fragments.addDevice.opendoors.OpenDoorsDeviceAddedFragment;
import com.lorvivik.connexoon.fragments.addDevice.opendoors.OpenDoorsLoginFragment;
import com.lorvivik.connexoon.fragments.addDevice.opendoors.OpenDoorsPairingFragment;
import com.lorvivik.connexoon.fragments.settings.SettingsStepFourFragment;
import com.lorvivik.connexoon.fragments.settings.SettingsStepOneFragment;
import com.lorvivik.connexoon.fragments.settings.delete.SettingsDeleteDoneFragment;
import com.lorvivik.connexoon.fragments.settings.delete.SettingsDeleteFragment;
import com.lorvivik.connexoon.fragments.settings.rename.DeviceRenameFragmentNew;
import com.lorvivik.connexoon.ui.external.horizontallistview.HorizontalListView;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.fragments.HomeFragment;
import com.lorvivik.standin.cloud.CloudStandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The drawer's configuration screen: rename, re-icon and delete a device, add devices, the io key. */
public class SettingsTest extends AppTest {
    /**
     * URLs of two devices that the tests look up in DeviceManager; the sensor's URL is also the
     * device named in the rule that the delete test builds.
     */
    private static final String BACK_DOOR = "io://1234-5678-9012/4410972";
    private static final String KITCHEN_WINDOW_SENSOR = "io://1234-5678-9012/5520117";

    /**
     * Set by openConfiguration and again after each recreate, because content() and the drawer
     * helpers read the activity from this field.
     */
    private HouseActivity mHouse;

    @Test
    public void aRenamedDeviceShowsItsNewNameOnTheHomeStripAndKeepsTheIconChosen() {
        SettingsFragment settings = openConfiguration();
        tapRowButton(settings, "Back door", R.id.imgbtn_edit);
        View rename = screen(DeviceRenameFragmentNew.class).requireView();
        ViewPager types = rename.findViewById(R.id.pager);
        // the lock as it is, then the lock that only unlocks (the stand-in's alternative controllable)
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2, 10);
        // Moves the pager to the second type, which the check below expects as the device's new
        // controllable.
        rename.findViewById(R.id.rename_right).performClick();
        ((EditText) rename.findViewById(R.id.rename_input)).setText("Garden door");
        rename.findViewById(R.id.ok).performClick();

        screen(SettingsFragment.class);
        // A one-element array lets the lambda store the device it looks up, since a lambda can
        // only capture effectively final locals.
        Device[] door = new Device[1];
        // Waits for both the label and the controllable to be saved before going back, so the home
        // strip is read after the update.
        waitFor(() -> (door[0] = DeviceManager.getInstance().getDeviceByUrl(BACK_DOOR)).getLabel().equals("Garden door")
                && door[0].getControllable().equals("io:UnlockDoorLockWithUnknownPositionIOComponent"), 10);
        // Back from the configuration screen leads to the home screen that homeStrip reads.
        mHouse.onBackPressed();
        assertTrue(homeStrip().contains("Garden door"));
    }

    @Test
    public void deletingADeviceListsItsRulesFirstThenTheDeviceLeavesTheHouse() throws JSONException {
        openConfiguration();
        // Creates a rule whose condition names the sensor, so deleting that sensor takes the
        // warning path; the wait makes sure the rule exists before the delete row is tapped.
        SetupTriggerManager.getInstance().createSetupTrigger(new SetupTrigger(new JSONObject()
                .put("label", "Kitchen opened").put("mode", "active")
                .put("conditionBlock", new JSONObject().put("root", "STATIC").put("deviceUrl", KITCHEN_WINDOW_SENSOR)
                        .put("stateName", "core:ContactState").put("operator", "EQUALS").put("values", new JSONArray().put("open")))));
        waitFor(() -> SetupTriggerManager.getInstance().getAllIfThenTriggers().size() == 1, 10);

        tapRowButton(screen(SettingsFragment.class), "Kitchen window sensor", R.id.imgbtn_delete);
        screen(SettingsDeleteFragment.class).requireView().findViewById(R.id.ok).performClick();
        // the device is used by a rule: a warning, and the rules on request
        View warning = screen(SettingsDeleteDoneFragment.class).requireView();
        // A warning title is expected instead of an immediate deletion because a rule uses the
        // device.
        assertEquals(app.getString(R.string.config_protocol_axis_workflow_js_error_warningtitle), text(warning, R.id.title));
        warning.findViewById(R.id.detail).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(text(rules.findViewById(android.R.id.content), R.id.txt_dialog_device).contains("Kitchen opened"));
        // Closes the rules dialog; the deletion continues from the warning screen underneath.
        rules.findViewById(R.id.button_register).performClick();

        // This OK confirms the deletion in spite of the rule.
        warning.findViewById(R.id.ok).performClick();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUrl(KITCHEN_WINDOW_SENSOR) == null, 10);
        // its rule went with it (the only rule, the one naming it)
        assertEquals(0, CloudStandIn.getSaved("triggers").length());
        // The same warning screen then switches to the deletion's confirmation text, and its OK
        // returns to the configuration list.
        waitFor(() -> app.getString(R.string.config_protocol_rts_workflow_js_confirmdeletealert_html).equals(text(warning, R.id.text)), 5);
        warning.findViewById(R.id.ok).performClick();
        screen(SettingsFragment.class);
        mHouse.onBackPressed();
        assertFalse(homeStrip().contains("Kitchen window sensor"));
    }

    @Test
    public void anIoActuatorAddedWithItsRemoteEndsNamedOnTheHomeStrip() {
        openConfiguration();
        // io actuators, with a two-way remote
        addDevices(0);
        // Page 0 of the second pager, then OK on the screen after it.
        choosePage(screen(AddDeviceStep1Fragment.class), 0);
        screen(AddDeviceStep2Fragment.class).requireView().findViewById(R.id.ok).performClick();
        // the remote's key goes to the box, then the box finds the actuators in pairing mode
        View key = screen(AddDeviceTransferKeyFragment.class).requireView();
        // OK stays hidden until the key transfer has answered, so the test waits for it before
        // tapping.
        waitFor(() -> key.findViewById(R.id.ok).getVisibility() == View.VISIBLE, 10);
        key.findViewById(R.id.ok).performClick();

        NewDevicesFragment found = screen(NewDevicesFragment.class);
        ListView list = found.requireView().findViewById(R.id.list);
        // Two actuators are expected in pairing mode.
        assertEquals(2, list.getAdapter().getCount());
        // The first row's URL is kept so the device can still be looked up after the list has
        // gone.
        String url = ((Device) list.getAdapter().getItem(0)).getDeviceUrl();
        // Tapping a row opens the naming dialog; performClick on its yes button returns true only
        // when a click listener ran.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.editText)).setText("Study shutter");
        assertTrue(name.findViewById(R.id.button_yes).performClick());
        found.requireView().findViewById(R.id.ok).performClick();

        screen(SettingsFragment.class);
        waitFor(() -> DeviceManager.getInstance().getDeviceByUrl(url).getLabel().equals("Study shutter"), 10);
        mHouse.onBackPressed();
        assertTrue(homeStrip().contains("Study shutter"));
    }

    @Test
    public void aDoorLockPairsWithItsAccountLoginAndAWrongPasswordShowsTheFailure() {
        openConfiguration();
        addDevices(3);

        // The first password is refused, and a toast with the failed authentication text is
        // expected.
        logInToDoors("Doors-2023");
        OpenDoorsPairingFragment pairing = screen(OpenDoorsPairingFragment.class);
        waitFor(() -> app.getString(R.string.config_protocol_othersomfy_workflow_js_opendoors_authentication_failed)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10);
        // back on the login screen once the pairing screen has slid out (the user types the password again)
        screen(OpenDoorsLoginFragment.class);
        waitFor(() -> pairing.getView() == null, 5);

        logInToDoors("Doors-2024");
        View candidates = screen(OpenDoorsCandidateFragment.class).requireView();
        ListView locks = candidates.findViewById(R.id.list);
        // One lock is expected for this account; it is selected and confirmed, and the device is
        // then checked by its URL.
        assertEquals(1, locks.getAdapter().getCount());
        locks.performItemClick(locks.getAdapter().getView(0, null, locks), 0, 0);
        candidates.findViewById(R.id.ok).performClick();
        screen(OpenDoorsDeviceAddedFragment.class);
        assertEquals("Garage door lock", DeviceManager.getInstance().getDeviceByUrl("opendoors://1234-5678-9012/ODL-55102").getLabel());
    }

    @Test
    public void theSystemIoRowsSendCreateAndReceiveTheKeyStepByStep() {
        SettingsFragment settings = openConfiguration();
        // The system io text switches the list to three rows: send, create and receive, in that
        // order.
        settings.requireView().findViewById(R.id.txt_systemio).performClick();
        ListView rows = settings.requireView().findViewById(R.id.list_settings);
        assertEquals(3, rows.getAdapter().getCount());

        // send: what happens, the remote in key-receive mode, the box sends its key
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // For send, the request belongs to step 3, so OK is tapped on steps 1 and 2, and step 3
        // starts the request when it is created. The result then shows on the step four screen.
        okUntilTheRequest(2);
        View sent = screen(SettingsStepFourFragment.class).requireView();
        waitFor(() -> app.getString(R.string.config_protocol_io_workflow_js_stepkeytransfer_ok).equals(text(sent, R.id.text)), 5);
        sent.findViewById(R.id.ok).performClick();

        // a new key: what happens, then the box makes it
        rows = screen(SettingsFragment.class).requireView().findViewById(R.id.list_settings);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        // For a new key, the request belongs to step 2, so one OK is enough, and the result shows
        // on step 2 itself rather than on a separate result screen.
        okUntilTheRequest(1);
        View created = step(2);
        waitFor(() -> app.getString(R.string.app_settings_systemio_generate_ok).equals(text(created, R.id.text)), 10);
        created.findViewById(R.id.ok).performClick();

        // receive, with the box out of reach: the failure, and "restart" goes back to pressing the remote's key
        rows = screen(SettingsFragment.class).requireView().findViewById(R.id.list_settings);
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        // CloudStandIn is stopped before the request, and the receive failure text is then
        // expected.
        CloudStandIn.stop();
        okUntilTheRequest(2);
        View failed = screen(SettingsStepFourFragment.class).requireView();
        waitFor(() -> app.getString(R.string.config_protocol_io_workflow_js_iocompliance_stepresult_receive_ko).equals(text(failed, R.id.text)), 10);
        // OK on the failure result is expected to lead back to step 2, the remote's key step.
        failed.findViewById(R.id.ok).performClick();
        View again = step(2);
        assertEquals(app.getString(R.string.config_protocol_io_workflow_js_stepprog_presskeyio), text(again, R.id.text));
        // failed again, and the phone's settings change while the result shows: the house is made again, on its home
        again.findViewById(R.id.ok).performClick();
        // OK on step 2 opens a new step 3, which sends the request again, so the failure screen
        // shows a second time.
        View failedAgain = screen(SettingsStepFourFragment.class).requireView();
        waitFor(() -> app.getString(R.string.config_protocol_io_workflow_js_iocompliance_stepresult_receive_ko).equals(text(failedAgain, R.id.text)), 10);
        // recreate returns the new activity, which the test expects to show its home screen rather
        // than the result.
        mHouse = recreate(mHouse);
        screen(HomeFragment.class);
    }

    @Test
    public void aSearchOrLoginLeftBeforeItsAnswerLeavesTheScreenThatFollows() {
        openConfiguration();
        // the bridge's new lamp is found, and the user opens the dashboard while the search still shows: no error shows
        searchHueLamps();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUrl("hue://1234-5678-9012/0017880a1b2c/3") != null, 10);
        // Drawer row 0 opens the dashboard. pass then gives late answers time to arrive, and
        // afterwards the content must still be the dashboard with no toast.
        chooseInDrawer(0);
        pass(5);
        assertEquals(DashBoardFragment.class, content().getClass());
        assertNull(ShadowToast.getTextOfLatestToast());
        // a search that finds nothing more, left before its answer
        chooseInDrawer(4);
        searchHueLamps();
        chooseInDrawer(0);
        pass(5);
        assertEquals(DashBoardFragment.class, content().getClass());
        assertNull(ShadowToast.getTextOfLatestToast());

        // the Protect account's login, refused once the screens were made again
        chooseInDrawer(4);
        // Page 4 opens the account login. A wrong password is sent and the activity is recreated
        // before the answer, and then the home screen is expected.
        addDevices(4);
        View login = screen(LorvivikProtectLoginFragment.class).requireView();
        ((EditText) login.findViewById(R.id.et_login)).setText(USER);
        ((EditText) login.findViewById(R.id.et_password)).setText("not-the-password");
        login.findViewById(R.id.ok).performClick();
        mHouse = recreate(mHouse);
        pass(2);
        screen(HomeFragment.class);
    }

    /** From the configuration screen, the add row, then the kind of device of the page. */
    private void addDevices(int page) {
        ListView rows = screen(SettingsFragment.class).requireView().findViewById(R.id.list_settings);
        // The add row is the last row, so its position is the count minus one: with five rows it
        // is 4.
        int add = rows.getAdapter().getCount() - 1;
        rows.performItemClick(rows.getAdapter().getView(add, null, rows), add, add);
        choosePage(screen(AddDeviceStep0Fragment.class), page);
    }

    /** The Hue page: the lamps of the house's bridge are searched. */
    private void searchHueLamps() {
        addDevices(2);
        // Runs pending fragment transactions so that content() sees the new screen at once.
        mHouse.getSupportFragmentManager().executePendingTransactions();
        assertTrue(content() instanceof AddDeviceIOConfigFragment);
    }

    /** The app runs for these seconds, at the real clock's pace. */
    private static void pass(int seconds) {
        // Deadline on the monotonic nanoTime clock; waitFor is given five seconds more than the
        // wait itself.
        long end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos();
        waitFor(() -> System.nanoTime() > end, seconds + 5);
    }

    private void chooseInDrawer(int position) {
        ListView menu = mHouse.findViewById(R.id.navigation_drawer);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // Runs the drawer's fragment transaction now, so the next content() call sees the chosen
        // screen.
        mHouse.getSupportFragmentManager().executePendingTransactions();
    }

    /** Logs in, passes the first launch's name screen and opens the drawer's "configuration" row. */
    private SettingsFragment openConfiguration() {
        // Row 4 of the drawer is the configuration row.
        mHouse = loginPastFirstLaunch();
        ListView menu = mHouse.findViewById(R.id.navigation_drawer);
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
        return screen(SettingsFragment.class);
    }

    /** Waits until the house shows a screen of the class, with its view. */
    private <T extends Fragment> T screen(Class<T> type) {
        // Both checks are needed, because a fragment can already be the content before
        // onCreateView has given it a view.
        waitFor(() -> type.isInstance(content()) && content().getView() != null, 20);
        return type.cast(content());
    }

    private Fragment content() {
        return content(mHouse);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a button of the device's row of the configuration list. */
    private static void tapRowButton(SettingsFragment settings, String label, int button) {
        ListView list = settings.requireView().findViewById(R.id.list_settings);
        ListAdapter rows = list.getAdapter();
        // Stops before the last row, which addDevices uses as the add row.
        for (int i = 0; i < rows.getCount() - 1; i++) {
            if (((Device) rows.getItem(i)).getLabel().equals(label)) {
                // getView with a null convertView builds a new row view, and the assertion
                // requires that a click listener on the button ran.
                assertTrue(rows.getView(i, null, list).findViewById(button).performClick());
                return;
            }
        }
        // Reached only when no row has that label.
        throw new AssertionError("no row " + label);
    }

    /** Taps the picture of the pager's page, then OK. */
    private static void choosePage(Fragment pagerScreen, int page) {
        ViewPager pager = pagerScreen.requireView().findViewById(R.id.pager);
        // false jumps straight to the page without scrolling, so it becomes current at once.
        pager.setCurrentItem(page, false);
        Fragment picture = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        // The picture is waited for until it has a view; after its image is tapped, OK must be
        // enabled before it is pressed.
        waitFor(() -> picture.getView() != null, 5);
        picture.requireView().findViewById(R.id.image).performClick();
        assertTrue(pagerScreen.requireView().findViewById(R.id.ok).isEnabled());
        pagerScreen.requireView().findViewById(R.id.ok).performClick();
    }

    private void logInToDoors(String password) {
        View login = screen(OpenDoorsLoginFragment.class).requireView();
        ((EditText) login.findViewById(R.id.et_login)).setText(USER);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.ok).performClick();
    }

    /** OK on each io key step before the one that sends the request. */
    private void okUntilTheRequest(int steps) {
        // Example: okUntilTheRequest(2) taps OK on steps 1 and 2, and step 3 then starts the
        // request on its own.
        for (int number = 1; number <= steps; number++) {
            step(number).findViewById(R.id.ok).performClick();
        }
    }

    /** Waits until the house shows this step of an io key workflow. */
    private View step(int number) {
        // Every step is a SettingsStepOneFragment, so the step number text is what tells one step
        // from the next.
        waitFor(() -> content() instanceof SettingsStepOneFragment && content().getView() != null
                && String.valueOf(number).equals(text(content().getView(), R.id.stepnumber)), 10);
        return content().requireView();
    }

    /** The labels of the home screen's device strip. */
    private List<String> homeStrip() {
        HorizontalListView strip = screen(HomeFragment.class).requireView().findViewById(R.id.list);
        ListAdapter cells = strip.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < cells.getCount(); i++) {
            // Each cell view is built from the adapter, so the labels come from the adapter's
            // data.
            labels.add(text(cells.getView(i, null, strip), R.id.txt_grid_default));
        }
        return labels;
    }
}
