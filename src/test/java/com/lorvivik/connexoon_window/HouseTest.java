package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarefen.epos.device.Device;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.fragments.AccountFragment;
import com.lorvivik.connexoon.fragments.ConnexoonParametersFragment;
import com.lorvivik.connexoon.fragments.DashBoardFragment;
import com.lorvivik.connexoon.fragments.DisclaimerFragment;
import com.lorvivik.connexoon.fragments.FirstFragment;
import com.lorvivik.connexoon.fragments.HelpFragment;
import com.lorvivik.connexoon.fragments.MessageFragment;
import com.lorvivik.connexoon.fragments.SettingsFragment;
import com.lorvivik.connexoon.ui.external.horizontallistview.HorizontalListView;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.activities.LoginActivity;
import com.lorvivik.connexoon_window.fragments.HomeFragment;
import com.lorvivik.standin.cloud.CloudStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The house screen (J4, J5): the first launch, the devices of the house with their states, the drawer.
 */
public class HouseTest extends AppTest {

    /** The devices of the stand-in's house the strip shows (not the Hue bridge, nor the box), by label. */
    private static final List<String> HOUSE = Arrays.asList("Alarm", "Back door", "Bedroom shutter",
            "Bedroom window sensor", "Front door", "Garden socket", "Hall light", "Kitchen window",
            "Kitchen window sensor", "Living room lamp", "Living room shutter", "Living room temperature",
            "Roof window", "Siren", "Terrace blind", "Terrace light sensor");

    private HouseActivity mHouse;

    private Fragment content() {
        return mHouse.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The first launch's screen: the user types a name and the home's location, and saves them. */
    private HomeFragment firstLaunch(String name, String latitude, String longitude) {
        mHouse = loginToHouse();
        waitFor(() -> content() instanceof FirstFragment && content().getView() != null, 10);
        View first = content().getView();
        ((EditText) first.findViewById(R.id.username)).setText(name);
        ((EditText) first.findViewById(R.id.first_txt_latitude)).setText(latitude);
        ((EditText) first.findViewById(R.id.first_txt_longitude)).setText(longitude);
        assertTrue(first.findViewById(R.id.validate).performClick());
        waitFor(() -> content() instanceof HomeFragment && content().getView() != null, 10);
        return (HomeFragment) content();
    }

    private HorizontalListView strip() {
        return (HorizontalListView) content().getView().findViewById(R.id.list);
    }

    private static Bitmap image(View cell) {
        return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.img_grid_default)).getDrawable()).getBitmap();
    }

    /** The strip's cell on the screen showing this label, or null. */
    private View shownCell(String label) {
        HorizontalListView strip = strip();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View cell = strip.getChildAt(i);
            if (label.contentEquals(((TextView) cell.findViewById(R.id.txt_grid_default)).getText())) {
                return cell;
            }
        }
        return null;
    }

    @Test
    public void firstLaunchSavesTheUserNameAndTheHomeLocation() throws Exception {
        firstLaunch("Anna", "45.76", "4.84");

        assertEquals("Anna", ConfigManager.getInstance().getUserName());
        assertFalse(ConfigManager.getInstance().isFirstLaunch(app));
        // the house has the new location (setup/location)
        waitFor(() -> "45.76".equals(CloudStandIn.getLocation().optString("latitude")), 10);
        assertEquals("4.84", CloudStandIn.getLocation().optString("longitude"));
    }

    @Test
    public void theHouseScreenShowsEveryDeviceWithItsNameAndItsState() {
        firstLaunch("Anna", "48.85", "2.35");

        ListAdapter devices = strip().getAdapter();
        List<String> labels = new ArrayList<>();
        Bitmap unknown = DeviceImageHelper.getBitmapForResourceName("device_unknown");
        for (int i = 0; i < devices.getCount(); i++) {
            View cell = devices.getView(i, null, strip());
            labels.add(((TextView) cell.findViewById(R.id.txt_grid_default)).getText().toString());
            assertNotSame(labels.get(i), unknown, image(cell));
        }
        assertEquals(HOUSE, labels);
        // the strip shows the first ones, each with the picture of its state
        assertSame(DeviceImageHelper.getBitmapForResourceName("device_state_lockunlockdoorlockwithunknownposition_closed"),
                image(shownCell("Back door")));
        assertSame(DeviceImageHelper.getBitmapForResourceName("device_state_positionablerollershutter_100"),
                image(shownCell("Bedroom shutter")));
    }

    @Test
    public void aStateChangedAtTheHouseShowsAfterTheNextEventPoll() {
        firstLaunch("Anna", "48.85", "2.35");
        Bitmap open = DeviceImageHelper.getBitmapForResourceName("device_state_positionablerollershutter_0");
        assertNotSame(open, image(shownCell("Bedroom shutter")));

        // the shutter is opened at the house (its own remote): the cloud reports the new closure
        CloudStandIn.setDeviceState("io://1234-5678-9012/5918442", "core:ClosureState", 0);

        waitFor(() -> image(shownCell("Bedroom shutter")) == open, 10);
    }

    @Test
    public void theDrawerOpensEachScreenAndLogsOut() {
        firstLaunch("Anna", "48.85", "2.35");
        ListView menu = (ListView) mHouse.findViewById(R.id.navigation_drawer);
        Class<?>[] screens = {DashBoardFragment.class, MessageFragment.class, ConnexoonParametersFragment.class,
                AccountFragment.class, SettingsFragment.class, HelpFragment.class, DisclaimerFragment.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(content()) && content().isResumed(), 10);
        }

        menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        next(LoginActivity.class);
        assertTrue(mHouse.isFinishing());
    }
}
