package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.SirenVolumeType;
import com.drarefen.epos.device.overkiz.PositionableWindow;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.Effects;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.models.StaticDeviceStateCondition;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CIOSiren;
import com.lorvivik.connexoon.fragments.ConnexoonSensorFragment;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.fragments.DeviceDetailDialogFragment;
import com.lorvivik.connexoon.ui.external.horizontallistview.HorizontalListView;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.fragments.HomeFragment;
import com.lorvivik.standin.cloud.CloudStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** Operating the devices from the home strip through their control dialog; the siren alarm. */
public class DevicesTest extends AppTest {
    /**
     * The cloud's states are keyed by these device URLs; the strip is searched by each device's
     * label instead.
     */
    private static final String BEDROOM_SHUTTER = "io://1234-5678-9012/5918442";
    private static final String ALARM = "io://1234-5678-9012/1187643";
    private static final String SIREN = "io://1234-5678-9012/9154302";
    private static final String KITCHEN_SENSOR = "io://1234-5678-9012/5520117";
    private static final String KITCHEN_WINDOW = "io://1234-5678-9012/7302211";
    private static final String TERRACE_BLIND = "io://1234-5678-9012/6630785";
    private static final String HALL_LIGHT = "io://1234-5678-9012/3144207";
    private static final String LAMP = "hue://1234-5678-9012/0017880a1b2c/1";
    private static final String SOCKET = "io://1234-5678-9012/2290561";
    private static final String FRONT_DOOR = "opendoors://1234-5678-9012/ODL-77120";
    private static final String BACK_DOOR = "io://1234-5678-9012/4410972";

    /**
     * Set by home(); the helpers below read it, so each test calls home() before opening a dialog.
     */
    private HouseActivity house;

    @Test
    public void aShutterSetFromItsDialogMovesAtTheHouseAndTheStripShowsIt() {
        home();
        Dialog dialog = open("Bedroom shutter");
        dragShutter(dialog.findViewById(R.id.shutter), 75);
        ok(dialog);

        waitFor(() -> "75".equals(CloudStandIn.getDeviceState(BEDROOM_SHUTTER, "core:ClosureState")), 10);
        // Compared by identity: the cell must show the very bitmap object the helper returns for
        // that resource name.
        waitFor(() -> image("Bedroom shutter") == DeviceImageHelper.getBitmapForResourceName(
                "device_state_positionablerollershutter_75"), 10);
    }

    @Test
    public void aCommandTheDeviceDoesNotAnswerIsShownOnItsCell() {
        home();
        // The device stops answering before the command is sent.
        CloudStandIn.setDeviceAnswering(BEDROOM_SHUTTER, false);
        Dialog dialog = open("Bedroom shutter");
        dragShutter(dialog.findViewById(R.id.shutter), 30);
        ok(dialog);

        // the strip's cell shows the failure icon, with the text a tap on it shows
        waitFor(() -> cell("Bedroom shutter").findViewById(R.id.img_grid_deleteicon).getVisibility() == View.VISIBLE, 10);
        // The failure icon's tag holds the text shown when the icon is tapped.
        assertEquals(app.getString(R.string.core_errors_js_protocolerrors_actuatornoanswer),
                cell("Bedroom shutter").findViewById(R.id.img_grid_deleteicon).getTag());
        // The state stays at 100, its value before the command.
        assertEquals("100", CloudStandIn.getDeviceState(BEDROOM_SHUTTER, "core:ClosureState"));
    }

    @Test
    public void theAlarmArmedFromItsDialogWatchesEveryZone() {
        home();
        Dialog dialog = open("Alarm");
        // the house switches every zone on
        tap(dialog.findViewById(R.id.img_house));
        ok(dialog);

        waitFor(() -> "A,B,C".equals(CloudStandIn.getDeviceState(ALARM, "core:ActiveZonesState")), 10);
    }

    @Test
    public void aZoneSwitchedOffAtTheHouseIsShownOffInTheOpenAlarmDialog() {
        // Set before home(), so the dialog opens with all three zones on.
        CloudStandIn.setDeviceState(ALARM, "core:ActiveZonesState", "A,B,C");
        home();
        Dialog dialog = open("Alarm");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_zone_2).getVisibility());
        // zones B and C are switched off at the house while the dialog is open
        CloudStandIn.setDeviceState(ALARM, "core:ActiveZonesState", "A");
        // A zone that is switched off becomes INVISIBLE, not GONE.
        waitFor(() -> dialog.findViewById(R.id.img_zone_2).getVisibility() == View.INVISIBLE, 10);
    }

    @Test
    public void aRingingSirenIsShownWithTheOpenWindowAndStopped() {
        home();
        // the window protection the user set up: the kitchen window opens, the siren rings (as the app saves it)
        Action ring = new Action(SIREN);
        ring.addCommand(DeviceCommandUtils.getCommandForRingWithSingleSequence(CIOSiren.VALUE_DURATION_TRIGGER,
                CIOSiren.VALUE_DUTY_CYCLE_TRIGGER, CIOSiren.VALUE_REPETITION_TRIGGER, SirenVolumeType.MEMORIZED_VOLUME.toString()));
        List<Effects> effects = Collections.singletonList(new Effects(Effects.EffectType.ActionGroupEffect,
                new ActionGroup.Builder().name("Kitchen window").addAction(ring).build()));
        StaticDeviceStateCondition open = new StaticDeviceStateCondition(StaticDeviceStateCondition.RootCondition.STATIC,
                KITCHEN_SENSOR, Collections.singletonList("open"), StaticDeviceStateCondition.Operator.EQUALS, "core:ContactState");
        open.isTypeString(true);
        SetupTrigger protection = new SetupTrigger("Kitchen window", open, effects, null);
        // Only a trigger with this metadata is listed by ConnexoonSensorFragment, which the wait
        // below counts.
        protection.setMetaData(Connexoon.getApplicationTagForTrigger());
        SetupTriggerManager.getInstance().createSetupTrigger(protection);
        waitFor(() -> ConnexoonSensorFragment.getConnexoonTriggersContact().size() == 1, 10);

        CloudStandIn.setDeviceState(KITCHEN_SENSOR, "core:ContactState", "open");
        // The latest dialog may be another one, so the wait also checks that it is showing and has
        // the stop button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_stop) != null, 20);
        Dialog siren = ShadowDialog.getLatestDialog();
        assertEquals("on", CloudStandIn.getDeviceState(SIREN, "core:OnOffState"));
        assertTrue(((TextView) siren.findViewById(R.id.text_detectors)).getText().toString().startsWith("Kitchen window sensor: "));

        tap(siren.findViewById(R.id.btn_stop));
        // tap() waits until the click has run, so the dialog is already dismissed here.
        assertFalse(siren.isShowing());
        waitFor(() -> "off".equals(CloudStandIn.getDeviceState(SIREN, "core:OnOffState")), 10);
    }

    @Test
    public void eachKindsControlViewSendsItsCommand() {
        // the doors were left unlocked and the alarm on, at the house
        CloudStandIn.setDeviceState(FRONT_DOOR, "core:LockedUnlockedState", "unlocked");
        CloudStandIn.setDeviceState(BACK_DOOR, "core:LockedUnlockedState", "unlocked");
        CloudStandIn.setDeviceState(ALARM, "core:ActiveZonesState", "A,B,C");
        home();

        // the alarm disarms: the house switches every zone off
        Dialog dialog = open("Alarm");
        tap(dialog.findViewById(R.id.img_house));
        ok(dialog);
        // An empty string means no zone is active.
        waitFor(() -> "".equals(CloudStandIn.getDeviceState(ALARM, "core:ActiveZonesState")), 10);

        // the door locks lock (the strip runs by name)
        dialog = open("Back door");
        View refreshing = dialog.findViewById(R.id.progressbar_circular);
        // The tap is made only after the refresh spinner has gone.
        waitFor(() -> refreshing.getVisibility() != View.VISIBLE, 10);
        tap(dialog.findViewById(R.id.image_center));
        ok(dialog);
        waitFor(() -> "locked".equals(CloudStandIn.getDeviceState(BACK_DOOR, "core:LockedUnlockedState")), 10);

        dialog = open("Front door");
        tap(dialog.findViewById(R.id.image_center));
        ok(dialog);
        waitFor(() -> "locked".equals(CloudStandIn.getDeviceState(FRONT_DOOR, "core:LockedUnlockedState")), 10);

        // an on/off switches on
        dialog = open("Garden socket");
        tap(dialog.findViewById(R.id.onoffview));
        ok(dialog);
        waitFor(() -> "on".equals(CloudStandIn.getDeviceState(SOCKET, "core:OnOffState")), 10);

        // a light dims to half
        dialog = open("Hall light");
        setIntensity(dialog.findViewById(R.id.seekbar_intensity), 50);
        ok(dialog);
        waitFor(() -> "50".equals(CloudStandIn.getDeviceState(HALL_LIGHT, "core:LightIntensityState")), 10);
        assertEquals("on", CloudStandIn.getDeviceState(HALL_LIGHT, "core:OnOffState"));

        // a window opens, then closes (its handle turns 20 degrees about the frame's lower right corner)
        dialog = open("Kitchen window");
        // The turn goes from upright to 30 degrees, past the handle's 20-degree open end.
        turnWindow(((ViewGroup) dialog.findViewById(R.id.layout_view)).getChildAt(0), 0, 30);
        ok(dialog);
        waitFor(() -> "open".equals(CloudStandIn.getDeviceState(KITCHEN_WINDOW, "core:OpenClosedState")), 10);
        // An open window reports a closure of 0.
        assertEquals("0", CloudStandIn.getDeviceState(KITCHEN_WINDOW, "core:ClosureState"));
        // The wait covers the local model, so the dialog opened next starts from the open
        // position.
        waitFor(() -> ((PositionableWindow) DeviceManager.getInstance().getDeviceByUrl(KITCHEN_WINDOW)).getCurrentClosurePosition() == 0, 10);
        dialog = open("Kitchen window");
        // The turn goes from fully open to -10 degrees, past the closed end.
        turnWindow(((ViewGroup) dialog.findViewById(R.id.layout_view)).getChildAt(0), 20, -10);
        ok(dialog);
        waitFor(() -> "closed".equals(CloudStandIn.getDeviceState(KITCHEN_WINDOW, "core:OpenClosedState")), 10);
        // the window's actions are named by their closure, as a time protection lists them
        CDevice window = (CDevice) DeviceManager.getInstance().getDeviceByUrl(KITCHEN_WINDOW);
        Action close = new Action(KITCHEN_WINDOW);
        close.addCommand(DeviceCommandUtils.getCommandForClosureOrOpenClose(100));
        assertEquals("Kitchen window - Close", window.getActionName(close, false));
        Action setAt30 = new Action(KITCHEN_WINDOW);
        setAt30.addCommand(DeviceCommandUtils.getCommandForClosureOrOpenClose(30));
        assertEquals("Kitchen window - Position 30%", window.getActionName(setAt30, false));

        // the colour light dims and takes a colour from the bulb's colour wheel
        dialog = open("Living room lamp");
        setIntensity(dialog.findViewById(R.id.seekbar_intensity), 50);
        tap(dialog.findViewById(R.id.hueWidget).findViewById(R.id.huetype));
        tap(dialog.findViewById(R.id.hue_color));
        // Taps halfway across and three quarters down, which is straight below the wheel's centre.
        tapAt(dialog.findViewById(R.id.ep_color_picker), 0.5f, 0.75f);
        // the first OK takes the colour and goes back to the bulb
        assertTrue(dialog.findViewById(R.id.btn_ok).performClick());
        ok(dialog);
        waitFor(() -> "50".equals(CloudStandIn.getDeviceState(LAMP, "core:LightIntensityState")), 10);
        // the wheel's hue runs clockwise from its right: below its centre is 90
        assertEquals("90", CloudStandIn.getDeviceState(LAMP, "core:ColorHueState"));
        assertEquals("hs", CloudStandIn.getDeviceState(LAMP, "core:ColorModeState"));

        // the blind's slats take the orientation of its lower bar
        dialog = open("Terrace blind");
        SeekBar orientation = dialog.findViewById(R.id.orientation);
        // Taps at 60 % of the bar's width; the progress is read back rather than computed, and it
        // must be above 0.
        tapAt(orientation, 0.6f, 0.5f);
        int slats = orientation.getProgress();
        assertTrue(slats > 0);
        ok(dialog);
        waitFor(() -> String.valueOf(slats).equals(CloudStandIn.getDeviceState(TERRACE_BLIND, "core:SlateOrientationState")), 10);
    }

    // ---- the user's way and gestures

    private Fragment content() {
        return content(house);
    }

    /** Logs in, passes the first launch's screen (the user's name) and waits for the home screen. */
    private void home() {
        house = loginPastFirstLaunch();
    }

    /** The device's cell on the home strip, wholly on screen (waits for the strip to show it, swiping it on). */
    private View cell(String label) {
        waitFor(() -> {
            // The strip is swiped only on a pass where the cell is not yet wholly shown, so it
            // moves by one swipe per pass.
            if (shownCell(label) != null) {
                return true;
            }
            swipeStrip();
            return false;
        }, 10);
        // the cells of the frame drawn last (the strip lays out new cells when a device changes)
        return shownCell(label);
    }

    /** Swipes the strip's cells to the left, and holds still before lifting the finger (no fling). */
    private void swipeStrip() {
        View strip = content().getView().findViewById(R.id.list);
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // There are 6 events: down at 0 ms and 70 % of the width, moves to 60, 50 and 40 % at 100,
        // 200 and 300 ms, then a move and the up both at 1300 ms, still at 40 %. After the 1 s
        // pause the finger leaves with near-zero speed, so the strip does not fling.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + Math.min(i, 3) * 100 + (i > 3 ? 1000 : 0), action,
                    at[0] + strip.getWidth() * (0.7f - Math.min(i, 3) * 0.1f), at[1] + strip.getHeight() / 2f, 0);
            // The event is dispatched from the root view so hit-testing picks the touched child,
            // as it would for a real finger.
            strip.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private View shownCell(String label) {
        HorizontalListView strip = content().getView().findViewById(R.id.list);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View cell = strip.getChildAt(i);
            if (label.contentEquals(((TextView) cell.findViewById(R.id.txt_grid_default)).getText())
                    && cell.getLeft() >= 0 && cell.getRight() <= strip.getWidth()) {
                return cell;
            }
        }
        return null;
    }

    private Object image(String label) {
        // This assumes the cell's image is a BitmapDrawable; any other drawable makes the cast
        // fail.
        return ((BitmapDrawable) ((ImageView) cell(label).findViewById(R.id.img_grid_default)).getDrawable()).getBitmap();
    }

    /** Taps the device on the home strip and waits for its control dialog. */
    private Dialog open(String label) {
        tap(cell(label));
        DialogFragment[] shown = new DialogFragment[1];
        // The one-element array lets the lambda hand the dialog fragment back.
        waitFor(() -> (shown[0] = (DialogFragment) house.getSupportFragmentManager()
                .findFragmentByTag(DeviceDetailDialogFragment.TAG)) != null && shown[0].getDialog() != null
                && shown[0].getDialog().isShowing(), 10);
        return shown[0].getDialog();
    }

    private static void ok(Dialog dialog) {
        View ok = dialog.findViewById(R.id.btn_ok);
        assertTrue("OK is enabled once the control was used", ok.isEnabled());
        assertTrue(ok.performClick());
        // The dialog must close within 5 s of OK.
        waitFor(() -> !dialog.isShowing(), 5);
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        // the click comes a moment after the finger is up, and the view is pressed until then
        waitFor(() -> !view.isPressed(), 2);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Coordinates are relative to the view and are moved into window coordinates, as the root
        // view expects.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Unlike tap(), this does not wait for the pressed state to clear.
     */
    private static void tapAt(View view, float xFraction, float yFraction) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() * xFraction, view.getHeight() * yFraction);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() * xFraction, view.getHeight() * yFraction);
    }

    /** Touches the light's intensity arc where it reads the percent (its top end is 100, its bottom end 0). */
    private static void setIntensity(View arc, int percent) {
        float w = arc.getWidth() - arc.getPaddingLeft() - arc.getPaddingRight();
        float h = arc.getHeight() - arc.getPaddingTop() - arc.getPaddingBottom();
        // the arc runs half its thumb (48 dp) inside the bar
        float r = Math.min(w, h) / 2 - 24 * arc.getResources().getDisplayMetrics().density;
        // The arc spans 180 degrees for 100 percent, so each percent is 1.8 degrees. The -0.5 aims
        // at the middle of the percent's slice. 100 gives -90.9 degrees (near the top), 50 gives
        // -0.9 degrees (just above the centre line on the right), and 0 gives 89.1 degrees (near
        // the bottom).
        double angle = Math.toRadians((100 - percent - 0.5) * 1.8 - 90);
        float x = arc.getPaddingLeft() + w / 2 + (float) (r * Math.cos(angle));
        float y = arc.getPaddingTop() + h / 2 + (float) (r * Math.sin(angle));
        touch(arc, MotionEvent.ACTION_DOWN, x, y);
        touch(arc, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Drags the window's handle from one angle to another (degrees from upright, 0 closed .. 20 open), about
     * the frame's lower right corner; the frame is placed by the screen's size.
     */
    private static void turnWindow(View window, int from, int to) {
        android.util.DisplayMetrics screen = window.getResources().getDisplayMetrics();
        // The screen fraction is truncated to whole pixels before the dp offset is added.
        float right = (int) (screen.widthPixels / 2.8) + 37 * screen.density;
        float bottom = (int) (screen.heightPixels / 2.3) + 60 * screen.density;
        // The radius is 150 dp plus 80 px; at density 2 that is 380 px.
        float radius = 150 * screen.density + 80;
        // An angle a from upright maps to (right + r·sin a, bottom − r·cos a), so 0 degrees is
        // straight above the corner.
        touch(window, MotionEvent.ACTION_DOWN, right + radius * (float) Math.sin(Math.toRadians(from)),
                bottom - radius * (float) Math.cos(Math.toRadians(from)));
        touch(window, MotionEvent.ACTION_MOVE, right + radius * (float) Math.sin(Math.toRadians(to)),
                bottom - radius * (float) Math.cos(Math.toRadians(to)));
        touch(window, MotionEvent.ACTION_UP, right + radius * (float) Math.sin(Math.toRadians(to)),
                bottom - radius * (float) Math.cos(Math.toRadians(to)));
    }

    /** Drags the shutter's lower edge to the position (its band runs from 10 dp below its top to 10 dp above its bottom). */
    private static void dragShutter(View shutter, int percent) {
        float margin = 10 * shutter.getResources().getDisplayMetrics().density;
        // The 0.5 aims at the middle of the percent's band. For a height of 420 px at density 1,
        // 75 % gives 10 + 400 × 0.755 = 312 px.
        float y = margin + (shutter.getHeight() - 2 * margin) * (percent + 0.5f) / 100;
        touch(shutter, MotionEvent.ACTION_DOWN, shutter.getWidth() / 2f, y);
        touch(shutter, MotionEvent.ACTION_UP, shutter.getWidth() / 2f, y);
    }
}
