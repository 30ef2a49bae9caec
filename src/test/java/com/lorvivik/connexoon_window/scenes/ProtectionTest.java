/*
 * Robolectric tests of weekly time protections and contact if-then protections, run with native
 * graphics. Each test logs in, reaches the home screen through home, opens a strip tab and its
 * sensor picture, and then works through the app's screens and dialogs. Weekly rules are checked
 * in CloudStandIn's saved calendar data, found by the rule's oid through savedRule, savedDay and
 * firstActionEnabled. Contact protections are checked as the first trigger CloudStandIn saved.
 * click, page, screen and deviceDialog come from AmbianceTest, and tapDevice, find and touch are
 * package-visible for other tests.
 */
package com.lorvivik.connexoon_window.scenes;

import static com.lorvivik.connexoon_window.scenes.AmbianceTest.ambiances;
import static com.lorvivik.connexoon_window.scenes.AmbianceTest.click;
import static com.lorvivik.connexoon_window.scenes.AmbianceTest.deviceDialog;
import static com.lorvivik.connexoon_window.scenes.AmbianceTest.page;
import static com.lorvivik.connexoon_window.scenes.AmbianceTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.CalendarRuleWeekly;
import com.drarefen.epos.models.SetupTrigger;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.models.SmartAutomationItem;
import com.lorvivik.connexoon_window.AppTest;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.fragments.ContactFragment;
import com.lorvivik.connexoon_window.fragments.HomeFragment;
import com.lorvivik.connexoon_window.fragments.TimeFragment;
import com.lorvivik.connexoon_window.fragments.ifthen.ContactProtection;
import com.lorvivik.connexoon_window.fragments.ifthen.ContactProtectionList;
import com.lorvivik.connexoon_window.fragments.timeprotection.TimeProtection;
import com.lorvivik.connexoon_window.fragments.timeprotection.TimeProtectionEdit;
import com.lorvivik.connexoon_window.model.ElementTimeCondition;
import com.lorvivik.drarefen.view.rollershutter.RollerShutterView;
import com.lorvivik.standin.cloud.CloudStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;


/**
 * The time protection (the week's rules); the if-then protections. Native graphics: a bitmap of no
 * resource is no bitmap, as on a phone (the editors ask for the "not selected" picture -1).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProtectionTest extends AppTest {
    /**
     * Device URLs: the socket used in weekly rules, the shutter a contact protection acts on, and
     * the kitchen contact sensor that the protection watches.
     */
    static final String SOCKET = "io://1234-5678-9012/2290561";
    static final String BEDROOM_SHUTTER = "io://1234-5678-9012/5918442";
    static final String KITCHEN_SENSOR = "io://1234-5678-9012/5520117";

    @Test
    public void aWeeklyRuleIsCreatedListedEnabledEditedAndDeleted() {
        HouseActivity house = loginToHouse();
        HomeFragment home = home(house);
        click(home.requireView(), R.id.strip_two);
        waitFor(() -> page(home, TimeFragment.class) != null, 10);
        click(page(home, TimeFragment.class).requireView(), R.id.image_sensor);
        TimeProtection rules = screen(house, TimeProtection.class);
        ListView list = rules.requireView().findViewById(R.id.list);
        // Before any rule exists the only row is the add row at position 0; once a rule is added,
        // the add row moves to position 1.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        // Monday and Tuesday at 7:30, the garden socket on
        TimeProtectionEdit edit = screen(house, TimeProtectionEdit.class);
        ((EditText) edit.requireView().findViewById(R.id.input)).setText("Morning");
        // The day buttons one and two, which the dayMask check below expects to be Monday and
        // Tuesday.
        click(edit.requireView(), R.id.one);
        click(edit.requireView(), R.id.two);
        click(edit.requireView(), R.id.time);
        // The picker is a DialogFragment tagged time_picker; the test waits for it, then sets 7:30
        // on its dialog.
        waitFor(() -> house.getSupportFragmentManager().findFragmentByTag("time_picker") != null, 5);
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) house.getSupportFragmentManager()
                .findFragmentByTag("time_picker")).getDialog();
        picker.updateTime(7, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued tasks so the chosen time is applied before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        tapDevice(edit.requireView().findViewById(R.id.list), SOCKET);
        View dialog = deviceDialog(house);
        // onoffview sets the socket's action and btn_ok keeps it in the rule.
        click(dialog, R.id.onoffview);
        click(dialog, R.id.btn_ok);
        click(edit.requireView(), R.id.txt_ok);

        // listed, enabled
        TimeProtection listed = screen(house, TimeProtection.class);
        ListView rows = listed.requireView().findViewById(R.id.list);
        waitFor(() -> rows.getAdapter().getCount() == 2, 20);
        // The new rule is row 0, and its time is in minutes since midnight, so 7:30 is 450.
        ElementTimeCondition rule = (ElementTimeCondition) rows.getAdapter().getItem(0);
        assertEquals("Morning", rule.getLabel());
        assertEquals(7 * 60 + 30, rule.getTime());
        // The oid links the list row to the saved weekly rule and, through that rule, to its
        // calendar day.
        String oid = rule.calendarWeekOid();
        // the stand-in's calendar: the rule on Monday and Tuesday, its day running the socket's action at 7:30
        assertEquals(CalendarRuleWeekly.DayMask.Monday.getValue() + CalendarRuleWeekly.DayMask.Tuesday.getValue(),
                savedRule(oid).optInt("dayMask"));
        JSONObject action = savedDay(oid).optJSONArray("actions").optJSONObject(0);
        // hours times 60 plus minutes: 7 * 60 + 30 = 450, matching the rule's time.
        assertEquals(7 * 60 + 30, action.optInt("hours") * 60 + action.optInt("minutes"));
        assertEquals(SOCKET, action.optJSONObject("actionGroup").optJSONArray("actions").optJSONObject(0).optString("deviceURL"));
        assertTrue(firstActionEnabled(oid));
        // Tapping the row's image disables the rule; the wait needs the first action saved as
        // disabled and the latest dialog no longer showing.
        click(row(rows, 0), R.id.image);
        waitFor(() -> !firstActionEnabled(oid) && !ShadowDialog.getLatestDialog().isShowing(), 20);

        // edited: another name
        click(row(rows, 0), R.id.imgbtn_edit);
        TimeProtectionEdit again = screen(house, TimeProtectionEdit.class);
        EditText name = again.requireView().findViewById(R.id.input);
        name.setText("Early");
        click(again.requireView(), R.id.txt_ok);
        TimeProtection edited = screen(house, TimeProtection.class);
        ListView after = edited.requireView().findViewById(R.id.list);
        // Both the row count and the new label are waited for, because the list is refilled once
        // the edit is saved.
        waitFor(() -> after.getAdapter().getCount() == 2
                && "Early".equals(((ElementTimeCondition) after.getAdapter().getItem(0)).getLabel()), 20);
        assertEquals("Early", savedDay(oid).optString("label"));

        // deleted
        click(row(after, 0), R.id.imgbtn_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_yes).performClick();
        // Deletion leaves only the add row and removes the rule from CloudStandIn's calendar
        // rules.
        waitFor(() -> after.getAdapter().getCount() == 1 && savedRule(oid) == null, 20);

        // a new rule's time picker, open while the phone's settings change: made again with the house
        after.performItemClick(null, 0, 0);
        click(screen(house, TimeProtectionEdit.class).requireView(), R.id.time);
        waitFor(() -> house.getSupportFragmentManager().findFragmentByTag("time_picker") != null, 5);
        // recreate returns the new activity, whose fragment manager must again hold a fragment
        // tagged time_picker.
        HouseActivity madeAgain = recreate(house);
        waitFor(() -> madeAgain.getSupportFragmentManager().findFragmentByTag("time_picker") != null, 5);
    }

    @Test
    public void aNinthWeeklyRuleIsRefused() {
        HouseActivity house = loginToHouse();
        HomeFragment home = home(house);
        // the house has eight rules already (made on another phone)
        for (int i = 0; i < 8; i++) {
            // Eight rules created through CalendarRuleManager, so the list has nine rows and the
            // add row sits at position 8.
            CalendarRuleManager.getInstance().createCalendarRuleWeekly(new CalendarRuleWeekly(1, null));
        }
        waitFor(() -> CalendarRuleManager.getInstance().getAllCalendarRuleWeekly().size() == 8, 20);
        click(home.requireView(), R.id.strip_two);
        waitFor(() -> page(home, TimeFragment.class) != null, 10);
        click(page(home, TimeFragment.class).requireView(), R.id.image_sensor);
        TimeProtection rules = screen(house, TimeProtection.class);
        ListView list = rules.requireView().findViewById(R.id.list);
        assertEquals(9, list.getAdapter().getCount());
        // Tapping the add row at the limit shows the limit dialog and leaves TimeProtection as the
        // content instead of opening an editor.
        list.performItemClick(null, 8, 8);
        shadowOf(Looper.getMainLooper()).idle();
        TextView limit = ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_device);
        assertEquals(app.getString(R.string.connexoon_time_protection_alert_limit), limit.getText().toString());
        assertTrue(house.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TimeProtection);
    }

    @Test
    public void aContactProtectionIsCreatedAndSwitchedOff() {
        HouseActivity house = loginToHouse();
        HomeFragment home = home(house);
        click(home.requireView(), R.id.strip_five);
        waitFor(() -> page(home, ContactFragment.class) != null, 10);
        click(page(home, ContactFragment.class).requireView(), R.id.image_sensor);
        // find returns the view itself when it is already a ListView, or the first ListView under
        // it.
        ListView list = find(screen(house, ContactProtectionList.class).requireView().findViewById(R.id.list), ListView.class);
        // The kitchen sensor's add row; its selector opens a new protection.
        click(row(list, kitchenRow(list, true)), R.id.selector);

        // if the kitchen window opens, then the bedroom shutter closes
        ContactProtection edit = screen(house, ContactProtection.class);
        ((EditText) edit.requireView().findViewById(R.id.input)).setText("Kitchen window open");
        click(edit.requireView(), R.id.image1);
        tapDevice(edit.requireView().findViewById(R.id.list_ifthen), BEDROOM_SHUTTER);
        View dialog = deviceDialog(house);
        RollerShutterView shutter = find(dialog, RollerShutterView.class);
        // A touch one pixel above the shutter's bottom edge, after which the saved command is
        // expected to be close.
        touch(shutter, shutter.getHeight() - 1);
        click(dialog, R.id.btn_ok);
        shadowOf(Looper.getMainLooper()).idle();
        click(edit.requireView(), R.id.txt_ok);

        // listed under the kitchen sensor (the list is by sensor name: the bedroom sensor's rows come first)
        ListView after = find(screen(house, ContactProtectionList.class).requireView().findViewById(R.id.list), ListView.class);
        // Waits for the kitchen sensor's trigger row, not its add row, to appear.
        waitFor(() -> kitchenRow(after, false) >= 0, 20);
        // the stand-in's trigger: the kitchen sensor's contact open, then the bedroom shutter's close
        JSONObject trigger = CloudStandIn.getSaved("triggers").optJSONObject(0);
        assertEquals("Kitchen window open", trigger.optString("label"));
        JSONObject condition = trigger.optJSONObject("conditionBlock");
        assertEquals(KITCHEN_SENSOR, condition.optString("deviceUrl"));
        assertEquals("core:ContactState", condition.optString("stateName"));
        assertEquals("open", condition.optJSONArray("values").optString(0));
        JSONObject action = trigger.optJSONArray("effects").optJSONObject(0).optJSONObject("actionGroup")
                .optJSONArray("actions").optJSONObject(0);
        assertEquals(BEDROOM_SHUTTER, action.optString("deviceURL"));
        assertEquals("close", action.optJSONArray("commands").optJSONObject(0).optString("name"));

        // switched off in the list
        click(row(after, kitchenRow(after, false)), R.id.selector);
        waitFor(() -> "inactive".equals(CloudStandIn.getSaved("triggers").optJSONObject(0).optString("mode")), 20);
    }

    @Test
    public void aTaggedTriggerWithoutConditionLeavesTheContactProtectionsListed() {
        HouseActivity house = loginToHouse();
        HomeFragment home = home(house);
        // a trigger with the app's tag but no condition block (made on another phone)
        SetupTrigger other = new SetupTrigger("Other", null, new ArrayList<>(), null);
        other.setMetaData(Connexoon.getApplicationTagForTrigger());
        SetupTriggerManager.getInstance().createSetupTrigger(other);
        waitFor(() -> SetupTriggerManager.getInstance().getAllIfThenTriggers().size() == 1, 20);
        click(home.requireView(), R.id.strip_five);
        waitFor(() -> page(home, ContactFragment.class) != null, 10);
        click(page(home, ContactFragment.class).requireView(), R.id.image_sensor);

        // the two sensors' add rows, and the kitchen's opens a new protection
        ListView list = find(screen(house, ContactProtectionList.class).requireView().findViewById(R.id.list), ListView.class);
        // Only the two sensors' add rows are expected: the tagged trigger without a condition gets
        // no row.
        assertEquals(2, list.getAdapter().getCount());
        click(row(list, kitchenRow(list, true)), R.id.selector);
        screen(house, ContactProtection.class);
    }

    /** The weekly rule as the stand-in's calendar holds it, null when none. */
    private static JSONObject savedRule(String oid) {
        // Each saved entry wraps its rule under weeklyCalendarRule.
        JSONArray rules = CloudStandIn.getSaved("calendarRules");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.optJSONObject(i).optJSONObject("weeklyCalendarRule");
            // Entries without a weeklyCalendarRule object are skipped, and null is returned when
            // no oid matches.
            if (rule != null && oid.equals(rule.optString("oid"))) return rule;
        }
        return null;
    }

    /** The calendar day of that rule at the stand-in. */
    private static JSONObject savedDay(String ruleOid) {
        JSONArray days = CloudStandIn.getSaved("calendarDays");
        // Precondition: the rule must still be saved, since a null from savedRule would fail here;
        // the rule's calendarDayOid then picks the matching day.
        String dayOid = savedRule(ruleOid).optString("calendarDayOid");
        for (int i = 0; i < days.length(); i++) {
            if (dayOid.equals(days.optJSONObject(i).optString("oid"))) return days.optJSONObject(i);
        }
        return null;
    }

    private static boolean firstActionEnabled(String ruleOid) {
        // org.json's optBoolean gives false when the enabled field is missing.
        return savedDay(ruleOid).optJSONArray("actions").optJSONObject(0).optBoolean("enabled");
    }

    private static HomeFragment home(HouseActivity house) {
        ambiances(house);
        return screen(house, HomeFragment.class);
    }

    private static View row(ListView list, int position) {
        // Builds a new row view with a null convertView rather than returning the row shown on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The kitchen sensor's "add" row, or the row of its trigger; -1 when none. */
    private static int kitchenRow(ListView list, boolean add) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SmartAutomationItem item = (SmartAutomationItem) list.getAdapter().getItem(i);
            // Matches on both the device URL and the add flag, because one sensor can have an add
            // row and trigger rows at once.
            if (KITCHEN_SENSOR.equals(item.getDeviceUrl()) && item.isAddButton() == add) return i;
        }
        return -1;
    }

    /**
     * Taps the first item that is a Device with that URL; the instanceof check skips items of any
     * other kind.
     */
    static void tapDevice(ListView list, String url) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Device && url.equals(((Device) item).getDeviceUrl())) {
                // The view is null; the item listener still gets the position and id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no item matches the URL.
        throw new AssertionError("no " + url + " in the list");
    }

    static <T extends View> T find(View view, Class<T> kind) {
        // Depth-first in child order, so the match returned is the view itself or its earliest
        // matching descendant.
        if (kind.isInstance(view)) return kind.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger put on the view at that height and lifted. */
    static void touch(View view, float y) {
        // Both events share the down time and the point at the view's horizontal centre; the up
        // event comes 50 ms after the down.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
    }
}
