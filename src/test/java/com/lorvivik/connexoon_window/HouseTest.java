package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.drarefen.epos.agent.EPOSAgent;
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
import com.lorvivik.connexoon.ui.external.jazzyviewpager.JazzyViewPager;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.activities.LoginActivity;
import com.lorvivik.connexoon_window.fragments.AmbianceFragment;
import com.lorvivik.connexoon_window.fragments.ContactFragment;
import com.lorvivik.connexoon_window.fragments.HomeFragment;
import com.lorvivik.connexoon_window.fragments.LightFragment;
import com.lorvivik.connexoon_window.fragments.TemperatureFragment;
import com.lorvivik.connexoon_window.fragments.TimeFragment;
import com.lorvivik.standin.cloud.CloudStandIn;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The house screen: the first launch, the devices of the house with their states, the drawer.
 */
public class HouseTest extends AppTest {

    /** The devices of the stand-in's house the strip shows (not the Hue bridge, nor the box), by label. */
    private static final List<String> HOUSE = Arrays.asList("Alarm", "Back door", "Bedroom shutter",
            "Bedroom window sensor", "Front door", "Garden socket", "Hall light", "Kitchen window",
            "Kitchen window sensor", "Living room lamp", "Living room shutter", "Living room temperature",
            "Roof window", "Siren", "Terrace blind", "Terrace light sensor");

    private HouseActivity mHouse;

    /**
     * Looked up on every call, because the drawer and the first launch replace the fragment that
     * mHouse shows.
     */
    private Fragment content() {
        return content(mHouse);
    }

    /** Logs in and passes the first launch's screen: the user's name, the home's location as the house has it. */
    private void houseAfterFirstLaunch() {
        mHouse = loginPastFirstLaunch();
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
        // Only the cells laid out on screen are searched, not every adapter item. A label scrolled
        // off returns null, and image(null) then throws.
        for (int i = 0; i < strip.getChildCount(); i++) {
            View cell = strip.getChildAt(i);
            if (label.contentEquals(((TextView) cell.findViewById(R.id.txt_grid_default)).getText())) {
                return cell;
            }
        }
        return null;
    }

    @Test
    public void theFirstLaunchAsksTheNameAndTheLocationOnceAndSavesThem() {
        mHouse = loginToHouse();
        // Waits for the view as well, because findViewById needs the fragment's view to exist.
        waitFor(() -> content() instanceof FirstFragment && content().getView() != null, 10);
        View first = content().getView();
        first.findViewById(R.id.validate).performClick();
        // Runs the click's posted work before the check. Without it, the FirstFragment assertion
        // could pass only because nothing had run yet.
        ShadowLooper.idleMainLooper();
        assertTrue("no name, nothing saved", content() instanceof FirstFragment);
        ((EditText) first.findViewById(R.id.username)).setText("Anna");
        // a lone minus sign, a southern latitude begun, is no number: nothing saved
        ((EditText) first.findViewById(R.id.first_txt_latitude)).setText("-");
        first.findViewById(R.id.validate).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("a latitude that is no number, nothing saved", content() instanceof FirstFragment);
        ((EditText) first.findViewById(R.id.first_txt_latitude)).setText("45.76");
        ((EditText) first.findViewById(R.id.first_txt_longitude)).setText("4.84");
        first.findViewById(R.id.validate).performClick();
        waitFor(() -> content() instanceof HomeFragment, 10);

        assertEquals("Anna", ConfigManager.getInstance().getUserName());
        // the house has the new location (setup/location)
        waitFor(() -> "45.76".equals(CloudStandIn.getLocation().optString("latitude")), 10);
        assertEquals("4.84", CloudStandIn.getLocation().optString("longitude"));

        // the app's next start logs in by itself and opens the house at once
        mHouse.finish();
        // The saved name and location must skip FirstFragment on this start.
        launch();
        mHouse = next(HouseActivity.class);
        // isResumed makes sure the fragment is shown, not merely created.
        waitFor(() -> content() instanceof HomeFragment && content().isResumed(), 10);
    }

    /** Native graphics: the blind's picture is read pixel by pixel. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHouseScreenShowsEveryDeviceWithItsNameAndItsState() {
        houseAfterFirstLaunch();

        ListAdapter devices = strip().getAdapter();
        List<String> labels = new ArrayList<>();
        // assertSame and assertNotSame compare identity, so these checks, and == at 178, hold only
        // while the helper returns one Bitmap per resource name.
        Bitmap unknown = DeviceImageHelper.getBitmapForResourceName("device_unknown");
        Bitmap blind = null;
        for (int i = 0; i < devices.getCount(); i++) {
            // A null convertView builds a fresh cell for every item, including those off screen
            // that shownCell cannot see.
            View cell = devices.getView(i, null, strip());
            labels.add(((TextView) cell.findViewById(R.id.txt_grid_default)).getText().toString());
            assertNotSame(labels.get(i), unknown, image(cell));
            blind = "Terrace blind".equals(labels.get(i)) ? image(cell) : blind;
        }
        // Checked before blind is used, so a missing "Terrace blind" fails as a list mismatch
        // rather than as a null pointer at the pixel reads.
        assertEquals(HOUSE, labels);
        // the blind's slats (a bar along its foot) leave its open position's picture seen above them
        Bitmap open = DeviceImageHelper.getBitmapForResourceName("device_state_positionableexteriorvenetianblind_0");
        // Rows 8 and 20 lie above the slat bar and must match the open picture. Row 41, in the
        // bar, must differ. All three use column 24.
        assertEquals(open.getPixel(24, 20), blind.getPixel(24, 20));
        assertEquals(open.getPixel(24, 8), blind.getPixel(24, 8));
        assertNotEquals(open.getPixel(24, 41), blind.getPixel(24, 41));
        // the strip shows the first ones, each with the picture of its state
        assertSame(DeviceImageHelper.getBitmapForResourceName("device_state_lockunlockdoorlockwithunknownposition_closed"),
                image(shownCell("Back door")));
        assertSame(DeviceImageHelper.getBitmapForResourceName("device_state_positionablerollershutter_100"),
                image(shownCell("Bedroom shutter")));

        // the pages: the ambiances, the time, and one for each kind of sensor the house has
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((JazzyViewPager) content().getView()
                .findViewById(R.id.pager)).getAdapter();
        // Order matters: each page is compared by its index.
        Class<?>[] expected = {AmbianceFragment.class, TimeFragment.class, LightFragment.class,
                TemperatureFragment.class, ContactFragment.class};
        assertEquals(expected.length, pages.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], pages.getItem(i).getClass());
        }
    }

    @Test
    public void aStateChangedAtTheHouseShowsAfterTheNextEventPoll() {
        houseAfterFirstLaunch();
        Bitmap open = DeviceImageHelper.getBitmapForResourceName("device_state_positionablerollershutter_0");
        // Precondition: the shutter does not already show the open picture, or the wait below
        // would pass at once.
        assertNotSame(open, image(shownCell("Bedroom shutter")));

        // the shutter is opened at the house (its own remote): the cloud reports the new closure
        CloudStandIn.setDeviceState("io://1234-5678-9012/5918442", "core:ClosureState", 0);

        // The cell is looked up again on every poll, since the strip may rebind or replace it when
        // the state changes.
        waitFor(() -> image(shownCell("Bedroom shutter")) == open, 10);
    }

    @Test
    public void theDrawerOpensEachScreenAndLogsOut() {
        houseAfterFirstLaunch();
        ListView menu = (ListView) mHouse.findViewById(R.id.navigation_drawer);
        // The order follows the drawer's positions 0 to 6. Position 7 is the logout.
        Class<?>[] screens = {DashBoardFragment.class, MessageFragment.class, ConnexoonParametersFragment.class,
                AccountFragment.class, SettingsFragment.class, HelpFragment.class, DisclaimerFragment.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            Class<?> screen = screens[i];
            // Copied to a local, because the lambda needs an effectively final value.
            waitFor(() -> screen.isInstance(content()) && content().isResumed(), 10);
        }

        // logging out asks first: "no" stays in the house, "yes" leaves for the login screen
        menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(mHouse.isFinishing());
        assertFalse(hasStartedActivity());
        // The dialog was dismissed by "no", so the logout is clicked again.
        menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        next(LoginActivity.class);
        assertTrue(mHouse.isFinishing());
        // The session is cleared after LoginActivity starts, so it is polled.
        waitFor(() -> !EPOSAgent.getEPOSRequestManagerFactory().getRequestManager().hasSession(), 10);
    }
}
