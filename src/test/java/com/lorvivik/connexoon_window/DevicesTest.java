package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.SirenVolumeType;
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
import com.lorvivik.connexoon.fragments.DeviceDetailDialogFragment;
import com.lorvivik.connexoon.fragments.FirstFragment;
import com.lorvivik.connexoon.ui.external.horizontallistview.HorizontalListView;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.fragments.HomeFragment;
import com.lorvivik.standin.cloud.CloudStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** Operating the devices (J6, J25) from the home strip through their control dialog; the siren alarm (J12). */
public class DevicesTest extends AppTest {
    private static final String BEDROOM_SHUTTER = "io://1234-5678-9012/5918442";
    private static final String ALARM = "io://1234-5678-9012/1187643";
    private static final String SIREN = "io://1234-5678-9012/9154302";
    private static final String KITCHEN_SENSOR = "io://1234-5678-9012/5520117";

    private HouseActivity house;

    @Test
    public void aShutterSetFromItsDialogMovesAtTheHouseAndTheStripShowsIt() {
        home();
        Dialog dialog = open("Bedroom shutter");
        dragShutter(dialog.findViewById(R.id.shutter), 75);
        ok(dialog);

        waitFor(() -> "75".equals(CloudStandIn.getDeviceState(BEDROOM_SHUTTER, "core:ClosureState")), 10);
        waitFor(() -> image("Bedroom shutter") == DeviceImageHelper.getBitmapForResourceName(
                "device_state_positionablerollershutter_75"), 10);
    }

    @Test
    public void aCommandTheDeviceDoesNotAnswerIsShownOnItsCell() {
        home();
        CloudStandIn.setDeviceAnswering(BEDROOM_SHUTTER, false);
        Dialog dialog = open("Bedroom shutter");
        dragShutter(dialog.findViewById(R.id.shutter), 30);
        ok(dialog);

        // the strip's cell shows the failure icon, with the text a tap on it shows
        waitFor(() -> cell("Bedroom shutter").findViewById(R.id.img_grid_deleteicon).getVisibility() == View.VISIBLE, 10);
        assertEquals(app.getString(R.string.core_errors_js_protocolerrors_actuatornoanswer),
                cell("Bedroom shutter").findViewById(R.id.img_grid_deleteicon).getTag());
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
        protection.setMetaData(Connexoon.getApplicationTagForTrigger());
        SetupTriggerManager.getInstance().createSetupTrigger(protection);
        waitFor(() -> ConnexoonSensorFragment.getConnexoonTriggersContact().size() == 1, 10);

        CloudStandIn.setDeviceState(KITCHEN_SENSOR, "core:ContactState", "open");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_stop) != null, 20);
        Dialog siren = ShadowDialog.getLatestDialog();
        assertEquals("on", CloudStandIn.getDeviceState(SIREN, "core:OnOffState"));
        assertTrue(((TextView) siren.findViewById(R.id.text_detectors)).getText().toString().startsWith("Kitchen window sensor: "));

        tap(siren.findViewById(R.id.btn_stop));
        assertFalse(siren.isShowing());
        waitFor(() -> "off".equals(CloudStandIn.getDeviceState(SIREN, "core:OnOffState")), 10);
    }

    // ---- the user's way and gestures

    private Fragment content() {
        return house.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Logs in, passes the first launch's screen (the user's name) and waits for the home screen. */
    private void home() {
        house = loginToHouse();
        waitFor(() -> content() instanceof FirstFragment && content().getView() != null, 10);
        ((EditText) content().getView().findViewById(R.id.username)).setText("Anna");
        assertTrue(content().getView().findViewById(R.id.validate).performClick());
        waitFor(() -> content() instanceof HomeFragment && content().getView() != null, 10);
    }

    /** The device's cell on the home strip, on screen (waits for the strip to show it). */
    private View cell(String label) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = shownCell(label)) != null, 10);
        return found[0];
    }

    private View shownCell(String label) {
        HorizontalListView strip = content().getView().findViewById(R.id.list);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View cell = strip.getChildAt(i);
            if (label.contentEquals(((TextView) cell.findViewById(R.id.txt_grid_default)).getText())) {
                return cell;
            }
        }
        return null;
    }

    private Object image(String label) {
        return ((BitmapDrawable) ((ImageView) cell(label).findViewById(R.id.img_grid_default)).getDrawable()).getBitmap();
    }

    /** Taps the device on the home strip and waits for its control dialog. */
    private Dialog open(String label) {
        tap(cell(label));
        DialogFragment[] shown = new DialogFragment[1];
        waitFor(() -> (shown[0] = (DialogFragment) house.getSupportFragmentManager()
                .findFragmentByTag(DeviceDetailDialogFragment.TAG)) != null && shown[0].getDialog() != null
                && shown[0].getDialog().isShowing(), 10);
        return shown[0].getDialog();
    }

    private static void ok(Dialog dialog) {
        View ok = dialog.findViewById(R.id.btn_ok);
        assertTrue("OK is enabled once the control was used", ok.isEnabled());
        assertTrue(ok.performClick());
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
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the shutter's lower edge to the position (its band runs from 10 dp below its top to 10 dp above its bottom). */
    private static void dragShutter(View shutter, int percent) {
        float margin = 10 * shutter.getResources().getDisplayMetrics().density;
        float y = margin + (shutter.getHeight() - 2 * margin) * (percent + 0.5f) / 100;
        touch(shutter, MotionEvent.ACTION_DOWN, shutter.getWidth() / 2f, y);
        touch(shutter, MotionEvent.ACTION_UP, shutter.getWidth() / 2f, y);
    }
}
