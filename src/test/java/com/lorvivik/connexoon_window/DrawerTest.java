/*
 * Robolectric tests that drive the house screen's navigation drawer by menu position and check
 * what each screen shows, plus the data the app stores through CloudStandIn and its managers. Each
 * test starts on the house screen through home() or a login, acts on real views, then polls with
 * waitFor until asynchronous manager or cloud state catches up before asserting. The private
 * helpers at the bottom share one drawer pattern: take the navigation_drawer fragment's view as a
 * ListView, click a position through a row view built by its adapter, then wait for the
 * content_frame fragment of the expected class to be resumed. The kitchen window alert helpers
 * wait for exactly one trigger, so a test may call them only once.
 */
package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DashboardManager;
import com.drarefen.epos.manager.EPSetupManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.manager.UserPreferencesManager;
import com.drarefen.epos.models.Effects;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.models.StaticDeviceStateCondition;
import com.drarefen.epos.models.UserLocation;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.AppRatingActivity;
import com.lorvivik.connexoon.activities.NavigationDrawerFragment;
import com.lorvivik.connexoon.activities.RatingCommentActivity;
import com.lorvivik.connexoon.activities.UpdateInfoActivity;
import com.lorvivik.connexoon.activities.UpdateSpinnerActivity;
import com.lorvivik.connexoon.activities.services.ServicesIntroActivity;
import com.lorvivik.connexoon.adapters.MessageAdapter;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.fragments.AccountFragment;
import com.lorvivik.connexoon.fragments.ConnexoonParametersFragment;
import com.lorvivik.connexoon.fragments.DashBoardFragment;
import com.lorvivik.connexoon.fragments.DeviceDetailDialogFragment;
import com.lorvivik.connexoon.fragments.DisclaimerFragment;
import com.lorvivik.connexoon.fragments.HelpFragment;
import com.lorvivik.connexoon.fragments.HelpInstallerDetailFragment;
import com.lorvivik.connexoon.fragments.MessageFragment;
import com.lorvivik.connexoon.fragments.SettingsFragment;
import com.lorvivik.connexoon.fragments.UserNameFragment;
import com.lorvivik.connexoon.fragments.services.GooglePinView;
import com.lorvivik.connexoon.helper.AppRatingHelper;
import com.lorvivik.connexoon.manager.LocalInteractiveNotificationManager;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.models.RatingModel;
import com.lorvivik.connexoon.models.TDahsboardElement;
import com.lorvivik.connexoon.ui.external.horizontallistview.HorizontalListView;
import com.lorvivik.connexoon.ui.external.togglebutton.ToggleButton;
import com.lorvivik.connexoon.utils.AppUtils;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.activities.SplashActivity;
import com.lorvivik.connexoon_window.push.WindowFirebaseMessagingService;
import com.lorvivik.drarefen.BoxUpdateManager;
import com.lorvivik.standin.cloud.CloudStandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;

/** The drawer's screens. */
public class DrawerTest extends AppTest {

    /**
     * Issues two shutter commands, one to a device set not to answer, and checks the dashboard's
     * history rows for both. The history size is read first, so the wait compares against before +
     * 2 rather than a fixed count, and stays right if the login already left executions in the
     * history.
     */
    @Test
    public void afterTwoCommandsTheDashboardListsBothWithTheirDevicesAndResults() {
        HouseActivity house = home();
        // With this device not answering, its execution fails; the expected child text below
        // carries ACTUATORNOANSWER and the row gets the red dot drawable.
        CloudStandIn.setDeviceAnswering(BEDROOM_SHUTTER, false);
        int before = DashboardManager.getInstance().getAllHistoryExecutions().size();
        command(house, "Living room shutter");
        command(house, "Bedroom shutter");
        // Both executions must be in the history before the dashboard opens, or its list could be
        // built with only one of them.
        waitFor(() -> DashboardManager.getInstance().getAllHistoryExecutions().size() == before + 2, 20);

        DashBoardFragment dashboard = open(house, 0, DashBoardFragment.class);
        // its two tabs, each with its word
        assertEquals(app.getString(R.string.dashboard_tab_all), text(dashboard.requireView(), R.id.txt_all));
        assertEquals(app.getString(R.string.dashboard_tab_scheduled), text(dashboard.requireView(), R.id.txt_sch));
        ExpandableListView list = dashboard.requireView().findViewById(R.id.ExpandableListView_dash_all);
        // The list fills asynchronously, so the test waits on the adapter: row 0 is a header, and
        // each execution adds one group, giving at least three.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() >= 3, 20);
        List<TDahsboardElement> rows = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            rows.add((TDahsboardElement) adapter.getGroup(i));
        }
        // Rows run header first, then newest first: the bedroom command was sent second, so it
        // sits at index 1 and the living room at index 2.
        assertTrue(rows.get(0).isHeader());
        // newest first, each with its device's command and result (a failure with its reason)
        assertTrue(rows.get(1).getLabel(), rows.get(1).getLabel().contains("Bedroom shutter"));
        // Each child line is the bold device label, the command name, then "done" or "failed" with
        // the reason in brackets.
        assertEquals(List.of("<b>Bedroom shutter</b> : setClosure - failed (ACTUATORNOANSWER)"), rows.get(1).getChildren());
        assertEquals(R.drawable.puce_rouge, rows.get(1).getLeftResource());
        assertTrue(rows.get(2).getLabel().contains("Living room shutter"));
        assertEquals(List.of("<b>Living room shutter</b> : setClosure - done"), rows.get(2).getChildren());
        assertEquals(R.drawable.puce_verte, rows.get(2).getLeftResource());
    }

    @Test
    public void aMessageShowsUnreadAndOpeningItMarksItReadAndLowersTheBadge() {
        // home() leaves exactly one unread message, the low battery one, so the badge starts at
        // "1".
        HouseActivity house = home();
        assertEquals("1", badge(house).getText().toString());
        MessageFragment messages = open(house, 1, MessageFragment.class);
        ExpandableListView list = messages.requireView().findViewById(R.id.list);
        MessageAdapter adapter = (MessageAdapter) list.getExpandableListAdapter();
        assertEquals("Battery low", adapter.getGroup(0).getSubject());
        assertTrue(adapter.isUnread(0));

        // expandGroup returns true only when the group was collapsed; expanding it is what marks
        // the message read, and with no unread left the badge row hides its count.
        assertTrue(list.expandGroup(0));
        assertFalse(adapter.isUnread(0));
        assertEquals("The battery of the siren is getting low.", adapter.getChild(0, 0));
        assertEquals(View.GONE, badge(house).getVisibility());

        // a message that comes while the app runs: the kitchen window's alert, as the window opens
        kitchenWindowAlert();
        CloudStandIn.setDeviceState(KITCHEN_WINDOW_SENSOR, "core:ContactState", "open");
        // A count of 1 shows the earlier message stayed read and only the new one is counted.
        waitFor(() -> LocalInteractiveNotificationManager.getInstance().getUnreadNotificationsSize() == 1, 20);
        ((NavigationDrawerFragment) house.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).openDrawer();
        waitFor(() -> "1".equals(badge(house).getText().toString()) && badge(house).getVisibility() == View.VISIBLE, 20);
        open(house, 1, MessageFragment.class);
        // open() returns as soon as any resumed MessageFragment shows, which can still be the old
        // instance; this wait requires a different fragment so its adapter holds the new message.
        waitFor(() -> content(house) != messages && content(house).isResumed(), 20);
        MessageAdapter now = (MessageAdapter) content(house).requireView().<ExpandableListView>findViewById(R.id.list).getExpandableListAdapter();
        assertEquals("Kitchen window", now.getGroup(0).getSubject());
        assertTrue(now.isUnread(0));
    }

    /**
     * Checks the parameters screen: the house's latitude and non-empty dawn and dusk times, then
     * the e-mail toggle on the alert trigger, then renaming the user through the name screen.
     */
    @Test
    public void theParametersShowTheHouseAndChangeTheUserNameAndTheTriggersEmailAlerts() {
        HouseActivity house = home();
        kitchenWindowAlert();

        ConnexoonParametersFragment parameters = open(house, 2, ConnexoonParametersFragment.class);
        View screen = parameters.requireView();
        assertEquals(EPSetupManager.getInstance().getCurrentUserLocation().getLatitude(), text(screen, R.id.account_txt_latitude));
        assertFalse(text(screen, R.id.account_txt_dawntime).isEmpty());
        assertFalse(text(screen, R.id.account_txt_dusktime).isEmpty());

        ToggleButton email = screen.findViewById(R.id.toggle_email);
        // The trigger from kitchenWindowAlert() has only the DASHBOARD type, so the e-mail toggle
        // starts off.
        assertFalse(email.isToggleOn());
        assertTrue(email.performClick());
        // Turning the toggle on adds EMAIL to the first effect of the first trigger, and the next
        // assertion checks that the effect's recipient list is filled with a single address.
        waitFor(() -> SetupTriggerManager.getInstance().getAllIfThenTriggers().get(0).getEffects().get(0)
                .getNotificationType().contains(Effects.NotificationType.EMAIL), 20);
        assertEquals(List.of("anna.lind@example.com"), SetupTriggerManager.getInstance().getAllIfThenTriggers().get(0)
                .getEffects().get(0).getEmailIds());

        assertEquals(app.getString(R.string.parameters_username), text(screen, R.id.username));
        assertTrue(screen.findViewById(R.id.username).performClick());
        // A one-element array lets the lambda store the fragment it finds, since a captured local
        // must be effectively final; several tests below use the same trick.
        Fragment[] name = new Fragment[1];
        waitFor(() -> (name[0] = house.getSupportFragmentManager().findFragmentById(R.id.content_frame)) instanceof UserNameFragment
                && name[0].isResumed(), 20);
        ((EditText) name[0].requireView().findViewById(R.id.username)).setText("Anna L.");
        assertTrue(name[0].requireView().findViewById(R.id.save).performClick());
        // The save click writes the name at once, so no wait comes before this check.
        assertEquals("Anna L.", ConfigManager.getInstance().getUserName());
    }

    /**
     * The reverse of the toggle test: the trigger already mails and pushes, so the toggle starts
     * on, and switching it off must drop only EMAIL.
     */
    @Test
    public void switchingTheEmailAlertsOffKeepsTheTriggersPushNotification() {
        HouseActivity house = home();
        // the kitchen window's alert by e-mail to the account's address and by push
        Effects mailAndPush = new Effects(Effects.EffectType.DefaultTriggerEffect);
        mailAndPush.addNotificationType(Effects.NotificationType.EMAIL);
        mailAndPush.addNotificationType(Effects.NotificationType.PUSH);
        mailAndPush.setEmailIds(List.of(USER));
        kitchenWindowAlert(mailAndPush);

        ToggleButton email = open(house, 2, ConnexoonParametersFragment.class).requireView().findViewById(R.id.toggle_email);
        assertTrue(email.isToggleOn());
        assertTrue(email.performClick());
        // the house's trigger no longer mails, and still sends its push
        waitFor(() -> !CloudStandIn.getSaved("triggers").optJSONObject(0).toString().contains("EMAIL"), 20);
        JSONArray effects = CloudStandIn.getSaved("triggers").optJSONObject(0).optJSONArray("effects");
        // One effect left shows the effect was edited in place, not removed or duplicated.
        assertEquals(1, effects.length());
        assertEquals("DefaultTriggerEffect", effects.optJSONObject(0).optString("type"));
        // The types serialize as a JSON array; exactly ["PUSH"] means PUSH survived and nothing
        // else was added.
        assertEquals("[\"PUSH\"]", effects.optJSONObject(0).optJSONArray("notificationTypes").toString());
    }

    /**
     * The name block joins the title and name, the address, then postal code and city, with "\n
     * \n" between them. The PIN uses the same digit groups as the device URLs below.
     */
    @Test
    public void theAccountShowsTheUsersNameAndAddressAndTheGatewaysPin() {
        AccountFragment account = open(home(), 3, AccountFragment.class);
        UserLocation location = EPSetupManager.getInstance().getCurrentUserLocation();
        assertEquals("Mrs Anna Lind\n \n" + location.getAddress() + "\n \n" + location.getPostalCode() + " " + location.getCity(),
                text(account.requireView(), R.id.accountName));
        assertEquals("PIN : 1234-5678-9012", text(account.requireView(), R.id.account_txt_pin));
        // up to date: no update entry
        assertEquals(View.GONE, account.requireView().findViewById(R.id.account_txt_update).getVisibility());
    }

    /**
     * Checks the help page's country support contact and icons, an installer contact form that
     * rejects a bad e-mail, that the saved contact shows again on a later visit, and that the
     * legal page opens from position 6.
     */
    @Test
    public void theInstallersContactIsSavedAndShownAgainAndTheLegalPageOpens() {
        HouseActivity house = home();
        HelpFragment help = open(house, 5, HelpFragment.class);
        // the support of the house's country (Germany)
        assertEquals("555-0101", text(help.requireView(), R.id.help_service_phone));
        assertEquals("customers.de@vendor.example", text(help.requireView(), R.id.help_service_email));
        // the edit, call and mail pictures show
        for (int image : new int[]{R.id.help_companyname_icon, R.id.help_telephone, R.id.help_mail}) {
            ImageView shown = help.requireView().findViewById(image);
            // A width and height above zero show the icon was laid out, not just given a drawable.
            assertTrue(shown.getDrawable() != null && shown.getWidth() > 0 && shown.getHeight() > 0);
        }
        assertTrue(help.requireView().findViewById(R.id.help_companyname_icon).performClick());
        Fragment[] shown = new Fragment[1];
        waitFor(() -> (shown[0] = house.getSupportFragmentManager().findFragmentById(R.id.content_frame)) instanceof HelpInstallerDetailFragment
                && shown[0].isResumed(), 20);
        // Waits out the slide before typing, for the reason given on SLIDE.
        shadowOf(Looper.getMainLooper()).idleFor(SLIDE);
        View detail = shown[0].requireView();
        ((EditText) detail.findViewById(R.id.help_detail_companyname)).setText("Window & Co");
        ((EditText) detail.findViewById(R.id.help_detail_telephone)).setText("555-0142");
        // a wrong e-mail address saves nothing
        EditText email = detail.findViewById(R.id.help_detail_email);
        // "contact@" has no domain, so saving sets an error on the field and the detail screen
        // stays in place, as assertSame checks.
        email.setText("contact@");
        assertTrue(detail.findViewById(R.id.help_detail_save).performClick());
        assertNotNull(email.getError());
        assertSame(shown[0], house.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        email.setText("contact@window.example");
        assertTrue(detail.findViewById(R.id.help_detail_save).performClick());

        // back on the help page, and again on the next visit
        waitFor(() -> (shown[0] = house.getSupportFragmentManager().findFragmentById(R.id.content_frame)) instanceof HelpFragment
                && shown[0].isResumed(), 20);
        assertInstaller(shown[0].requireView());
        // Leaving for the dashboard and opening help again builds a new HelpFragment, so the
        // second check reads the contact from storage rather than from the old views.
        open(house, 0, DashBoardFragment.class);
        assertInstaller(open(house, 5, HelpFragment.class).requireView());
        // The legal page is checked only by open() reaching a resumed DisclaimerFragment.
        open(house, 6, DisclaimerFragment.class);
    }

    /**
     * Asserts the three installer fields on a help view against the values saved above.
     */
    private static void assertInstaller(View help) {
        assertEquals("Window & Co", text(help, R.id.help_company_name));
        assertEquals("555-0142", text(help, R.id.help_company_telephone));
        assertEquals("contact@window.example", text(help, R.id.help_company_email));
    }

    @Test
    public void theHomeHeaderShowsTheWeatherAndItsAlertUntilTheSwitchTurnsThemOff() {
        HouseActivity house = home();
        TextView temperature = house.findViewById(R.id.txt_temp);
        waitFor(() -> temperature.getText().length() > 0, 20);
        assertEquals("18.5 \u2103", temperature.getText().toString());
        assertNotNull(((ImageView) house.findViewById(R.id.weather_icon)).getDrawable());
        // the forecast's third day has heavy rain
        TextView banner = house.findViewById(R.id.txt_scenario);
        waitFor(() -> banner.getVisibility() == View.VISIBLE, 20);
        // The expected date is today plus two days, counting today as the forecast's first day.
        // Setting noon in UTC keeps the local calendar date unchanged for any zone offset under
        // twelve hours, so DateFormat prints the same day the banner does.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.add(Calendar.DAY_OF_YEAR, 2);
        assertEquals("Weather alert on " + DateFormat.getDateFormat(app).format(day.getTime()) + "\nheavy intensity shower rain",
                banner.getText().toString());

        ConnexoonParametersFragment parameters = open(house, 2, ConnexoonParametersFragment.class);
        assertTrue(parameters.requireView().findViewById(R.id.toggle_weather).performClick());
        // Weather starts switched on, so one click turns the preference off.
        assertFalse(LocalPreferenceManager.getInstance().isWeatherAlertActivated());
        house.onBackPressed();
        // Going back rebuilds the home screen, so the wait requires a txt_temp view that is not
        // the old instance; the two-second idle then lets its update run before the empty text is
        // checked.
        waitFor(() -> house.findViewById(R.id.txt_temp) != null && house.findViewById(R.id.txt_temp) != temperature, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", ((TextView) house.findViewById(R.id.txt_temp)).getText().toString());
    }

    /**
     * Sets the rating date for this build as Unix seconds, 24 * 3600 = 86400 seconds before now,
     * then logs in so the rating screen appears. Choosing "no" leads to the comment screen, whose
     * rate, comment and build version are checked in the stored preference.
     */
    @Test
    public void theRatingScreenOffersItsThreeChoicesAndSendsAComment() throws Exception {
        // a week after the first start of this version
        LocalPreferenceManager.getInstance().setAppRatingDate(AppUtils.INSTANCE.getBuildAppRating(),
                System.currentTimeMillis() / 1000L - 24 * 3600);
        loginToHouse();
        AppRatingActivity rating = next(AppRatingActivity.class);
        for (int choice : new int[]{R.id.btn_yes, R.id.btn_no, R.id.btn_cancel}) {
            assertTrue(rating.findViewById(choice).isShown());
        }
        assertTrue(rating.findViewById(R.id.btn_no).performClick());
        RatingCommentActivity comment = next(RatingCommentActivity.class);
        ((RatingBar) comment.findViewById(R.id.rating_bar)).setRating(2);
        ((EditText) comment.findViewById(R.id.comment)).setText("Group the shutters by floor");
        assertTrue(comment.findViewById(R.id.btn_send).performClick());
        assertTrue(comment.isFinishing());
        // The comment screen's result is passed back to the rating screen by hand with
        // receiveResult, using the result code the comment screen set; the rating screen finishes
        // on that result.
        shadowOf(rating).receiveResult(new Intent(rating, RatingCommentActivity.class), shadowOf(comment).getResultCode(), null);
        assertTrue(rating.isFinishing());

        waitFor(() -> CloudStandIn.getUserPreference("com.window.rating.data") != null, 20);
        RatingModel sent = RatingModel.Companion.fromJson(CloudStandIn.getUserPreference("com.window.rating.data"));
        // The rate is stored as a string, so the 2 stars on the bar are read back as "2".
        assertEquals("2", sent.getRate());
        assertEquals("Group the shutters by floor", sent.getComment());
        assertEquals(AppUtils.INSTANCE.getBuildAppRating(), sent.getVersion());
        // After a rating is saved for this build, showAppRating() no longer asks.
        assertFalse(AppRatingHelper.showAppRating());
    }

    /**
     * A gateway ready to update shows the account's update entry. A restart offers the update from
     * the house screen, and the spinner screen runs until its finish view shows. The test then
     * checks that recreating that screen after a newer firmware appears does not start a second
     * update.
     */
    @Test
    public void aGatewayUpdateRunsToItsEndScreen() {
        CloudStandIn.setGatewayUpdateStatus("READY_TO_BE_UPDATED_BY_SERVER");
        AccountFragment account = open(home(), 3, AccountFragment.class);
        assertEquals(View.VISIBLE, account.requireView().findViewById(R.id.account_txt_update).getVisibility());
        assertEquals(app.getString(R.string.box_update), text(account.requireView(), R.id.account_txt_update));

        // the next start offers the update at once, from the house screen
        restart();
        next(HouseActivity.class);
        UpdateInfoActivity info = next(UpdateInfoActivity.class);
        assertEquals(app.getString(R.string.box_update), text(info.getWindow().getDecorView(), R.id.update));
        assertTrue(info.findViewById(R.id.update).performClick());
        assertTrue(info.isFinishing());
        UpdateSpinnerActivity spinner = next(UpdateSpinnerActivity.class);
        View finish = spinner.findViewById(R.id.finish);
        // Waits longer here, 30 instead of 20, because the update must run through to its end
        // screen.
        waitFor(() -> finish.getVisibility() == View.VISIBLE, 30);
        assertEquals(app.getString(R.string.tahoma_view_popupupdate_popupupdate_js_updatefinish),
                ((TextView) spinner.findViewById(R.id.description)).getText().toString());
        // the gateway is up to date: the account no longer offers an update
        waitFor(() -> "UP_TO_DATE".equals(GatewayManager.getInstance().getCurrentGateWay().getUpdateStatus().name()), 20);
        // With the gateway up to date, BoxUpdateManager offers no popup.
        assertEquals(BoxUpdateManager.UpdatePopup.NO_POPUP, BoxUpdateManager.getInstance().showUpdatePopup());

        // a newer firmware is announced while the end screen shows, and the system makes the screen again (the
        // phone's language changed, say): it only listens, no second update starts without the user's word
        CloudStandIn.setGatewayUpdateStatus("READY_TO_BE_UPDATED_BY_SERVER");
        Supplier<String> status = () -> GatewayManager.getInstance().getCurrentGateWay().getUpdateStatus().name();
        // The manager must see the new status before the recreate, so the screen is rebuilt while
        // an update is on offer.
        waitFor(() -> "READY_TO_BE_UPDATED_BY_SERVER".equals(status.get()), 20);
        recreate(spinner);
        // The deadline makes this wait end after five seconds whether or not anything changes; it
        // ends sooner only if the status moves, which the assertion below would then catch.
        long end = System.nanoTime() + Duration.ofSeconds(5).toNanos();
        waitFor(() -> System.nanoTime() > end || !"READY_TO_BE_UPDATED_BY_SERVER".equals(status.get()), 20);
        assertEquals("READY_TO_BE_UPDATED_BY_SERVER", status.get());
    }

    /**
     * At start an alert asks for the assistant's PIN, and its positive button opens
     * ServicesIntroActivity. The first PIN typed creates one secret, and the button then reads as
     * "change". The second PIN replaces the value, and the count stays 1, so the secret is updated
     * rather than added.
     */
    @Test
    public void aPinIsCreatedForTheAssistantAndChanged() {
        HouseActivity house = home();
        // at start the app asks for the assistant's PIN; "define now" opens the partner service
        Dialog[] alert = new Dialog[1];
        waitFor(() -> (alert[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && alert[0].isShowing(), 20);
        assertTrue(((AlertDialog) alert[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        ServicesIntroActivity services = next(ServicesIntroActivity.class);
        GooglePinView pin = services.findViewById(R.id.pin_view);
        waitFor(() -> pin.isShown(), 20);

        typePin(pin, "1357");
        waitFor(() -> CloudStandIn.getSecrets().length() == 1, 20);
        assertEquals("1357", CloudStandIn.getSecrets().optJSONObject(0).optString("value"));
        TextView button = pin.findViewById(R.id.button);
        waitFor(() -> app.getString(R.string.google_pin_action_change_password).equals(button.getText().toString()), 20);

        typePin(pin, "8642");
        waitFor(() -> "8642".equals(CloudStandIn.getSecrets().optJSONObject(0).optString("value")), 20);
        assertEquals(1, CloudStandIn.getSecrets().length());
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheApp() throws Exception {
        // setupService creates the service and runs its onCreate, so onMessageReceived runs on a
        // set-up service.
        WindowFirebaseMessagingService service = Robolectric.setupService(WindowFirebaseMessagingService.class);
        Bundle data = new Bundle();
        data.putString("message", "The kitchen window is open.");
        service.onMessageReceived(new RemoteMessage(data));

        // The shadow NotificationManager records each posted notification; exactly one must come
        // from the single message.
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("The kitchen window is open.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("connexoon_window_protection_channel", notification.getChannelId());
        // Firing the notification's PendingIntent must start an activity, and next() then expects
        // it to be SplashActivity.
        notification.contentIntent.send();
        waitFor(() -> hasStartedActivity(), 20);
        next(SplashActivity.class);
    }

    /**
     * With an update limited to device control, BoxUpdateManager reports the block. Clicking menu
     * position 4, followed by idle() to run any pending fragment transaction, must not show
     * SettingsFragment.
     */
    @Test
    public void anUpdateThatAllowsOnlyDeviceControlDisablesTheSettings() {
        CloudStandIn.setGatewayUpdateStatus("READY_TO_BE_UPDATED_BY_SERVER", "DEVICES_CONTROL_ONLY");
        HouseActivity house = home();
        assertTrue(BoxUpdateManager.getInstance().blockDeviceControlOnly());
        ListView menu = (ListView) house.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).requireView();
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(house.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
    }

    /**
     * A blocking update has already started UpdateInfoActivity at the end of the first launch;
     * that one is finished so next() returns the one opened from the account entry. The blocking
     * text shows, the cancel row is hidden, and back does not close the screen.
     */
    @Test
    public void aBlockingUpdateCannotBeDeclined() {
        CloudStandIn.setGatewayUpdateStatus("READY_TO_BE_UPDATED_BY_SERVER", "BLOCKING");
        AccountFragment account = open(home(), 3, AccountFragment.class);
        // the first launch's end offered the update already (FirstFragment); the account's entry offers it too
        next(UpdateInfoActivity.class).finish();
        assertTrue(account.requireView().findViewById(R.id.account_txt_update).performClick());
        UpdateInfoActivity info = next(UpdateInfoActivity.class);
        assertEquals(app.getString(R.string.tahoma_view_popupupdate_popupupdate_js_updateblockinginfo), text(info.getWindow().getDecorView(), R.id.description));
        assertFalse(info.findViewById(R.id.cancelLayout).isShown());
        info.onBackPressed();
        assertFalse(info.isFinishing());
    }

    /**
     * With appIsInForeground() called before the message arrives, the service posts nothing.
     */
    @Test
    public void aPushIsNotShownWhileTheAppIsInTheForeground() {
        WindowFirebaseMessagingService service = Robolectric.setupService(WindowFirebaseMessagingService.class);
        Bundle data = new Bundle();
        data.putString("message", "The kitchen window is open.");
        EPOSAgent.appIsInForeground();
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /**
     * "Later" stores a rate of "0" with the LATER comment, and asking stops for this build. A
     * rating screen built directly then sends "yes" to the store page for this package and stores
     * a rate of "6".
     */
    @Test
    public void theRatingsOtherChoicesOpenTheStoreOrAskAgainAtTheNextVersion() throws Exception {
        LocalPreferenceManager.getInstance().setAppRatingDate(AppUtils.INSTANCE.getBuildAppRating(),
                System.currentTimeMillis() / 1000L - 24 * 3600);
        loginToHouse();
        // later: a rate of 0, not asked again for this version
        AppRatingActivity rating = next(AppRatingActivity.class);
        assertTrue(rating.findViewById(R.id.btn_cancel).performClick());
        assertTrue(rating.isFinishing());
        waitFor(() -> CloudStandIn.getUserPreference("com.window.rating.data") != null, 20);
        RatingModel later = RatingModel.Companion.fromJson(CloudStandIn.getUserPreference("com.window.rating.data"));
        assertEquals("0", later.getRate());
        assertEquals(AppRatingActivity.LATER, later.getComment());
        // Both the cloud copy and UserPreferencesManager must hold the preference before
        // showAppRating() is checked.
        waitFor(() -> UserPreferencesManager.getInstance().getFirstUserPreferenceByName("com.window.rating.data") != null, 20);
        assertFalse(AppRatingHelper.showAppRating());

        // yes: the store's page of the app, and a rate of 6
        rating = Robolectric.buildActivity(AppRatingActivity.class).setup().get();
        assertTrue(rating.findViewById(R.id.btn_yes).performClick());
        // getNextStartedActivity() takes the store intent from the application's queue of started
        // activities.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        waitFor(() -> "6".equals(rate()), 20);
    }

    /**
     * Reads the stored rate for a waitFor condition; the checked JSONException is wrapped because
     * a lambda condition cannot throw it.
     */
    private static String rate() {
        try {
            return RatingModel.Companion.fromJson(CloudStandIn.getUserPreference("com.window.rating.data")).getRate();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the PIN boxes with the view's button and types the four digits. */
    private static void typePin(GooglePinView pin, String digits) {
        // The button must be clicked first so the four boxes are there to fill.
        assertTrue(pin.findViewById(R.id.button).performClick());
        int[] boxes = {R.id.ps_1, R.id.ps_2, R.id.ps_3, R.id.ps_4};
        // Puts one character of digits into each box in order, so "1357" fills "1", "3", "5", "7";
        // digits needs at least four characters, or substring throws.
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(boxes[i])).setText(digits.substring(i, i + 1));
        }
    }

    /**
     * The screens' slide (res/anim/slide_*): a user acts once it ended (going back while the screen left still slides
     * out keeps that screen's old view, its texts not read again).
     */
    private static final Duration SLIDE = Duration.ofMillis(250);

    /**
     * Device URLs on the gateway whose PIN the account screen shows.
     */
    private static final String BEDROOM_SHUTTER = "io://1234-5678-9012/5918442";
    private static final String KITCHEN_WINDOW_SENSOR = "io://1234-5678-9012/5520117";

    private static String text(View screen, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and with a
        // NullPointerException if the view lacks it.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The unread-message count on the drawer's messages item. */
    private static TextView badge(HouseActivity house) {
        // Builds a new row view for position 1, the messages item that open(house, 1, ...) also
        // uses, so every call reflects the current count.
        ListView menu = (ListView) house.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).requireView();
        return menu.getAdapter().getView(1, null, menu).findViewById(R.id.menu_notify);
    }

    /** An alert the app makes on the kitchen window's opening, shown on the dashboard (a message). */
    private static void kitchenWindowAlert() {
        // With only DASHBOARD as the notification type, the alert shows as a message and the
        // e-mail toggle reads off.
        Effects dashboard = new Effects(Effects.EffectType.DefaultTriggerEffect);
        dashboard.addNotificationType(Effects.NotificationType.DASHBOARD);
        kitchenWindowAlert(dashboard);
    }

    /** An alert the app makes on the kitchen window's opening, with the given notification. */
    private static void kitchenWindowAlert(Effects effects) {
        // The trigger fires when the sensor's core:ContactState EQUALS "open"; the effects go in a
        // mutable ArrayList rather than the List.of result.
        SetupTrigger alert = new SetupTrigger("Kitchen window", new StaticDeviceStateCondition(StaticDeviceStateCondition.RootCondition.STATIC,
                KITCHEN_WINDOW_SENSOR, List.of("open"), StaticDeviceStateCondition.Operator.EQUALS, "core:ContactState"),
                new ArrayList<>(List.of(effects)), null);
        alert.setMetaData(Connexoon.getApplicationTagForTrigger());
        SetupTriggerManager.getInstance().createSetupTrigger(alert);
        // Waits for exactly one trigger: if a trigger already exists, the count goes past 1 and
        // this wait cannot succeed.
        waitFor(() -> SetupTriggerManager.getInstance().getAllIfThenTriggers().size() == 1, 20);
    }

    /** The house screen after a new user's welcome screen (name given, the house's location kept). */
    private HouseActivity home() {
        return loginPastFirstLaunch();
    }

    /** Taps the device on the home strip, slides its control to the top and applies. */
    private static void command(HouseActivity house, String label) {
        // The home strip fills asynchronously, so it waits for a non-empty adapter before
        // searching it.
        HorizontalListView strip = house.findViewById(R.id.list);
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() > 0, 20);
        int position = -1;
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            Object item = strip.getAdapter().getItem(i);
            // Matches only Device items whose label equals the given one; the loop does not stop,
            // so with duplicate labels the last match is used.
            if (item instanceof Device && label.equals(((Device) item).getLabel())) {
                position = i;
            }
        }
        assertTrue(label, position >= 0);
        // Clicks through a row view built by the adapter, then waits for
        // DeviceDetailDialogFragment by its TAG until its Dialog exists.
        strip.performItemClick(strip.getAdapter().getView(position, null, strip), position, position);
        DialogFragment[] dialog = new DialogFragment[1];
        waitFor(() -> (dialog[0] = (DialogFragment) house.getSupportFragmentManager()
                .findFragmentByTag(DeviceDetailDialogFragment.TAG)) != null && dialog[0].getDialog() != null, 20);
        ViewGroup layout = dialog[0].getDialog().findViewById(R.id.layout_view);
        // The control is the first child of layout_view; the gesture below is sent to that
        // container.
        View control = layout.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        float x = control.getWidth() / 2f;
        // A drag from half the control's height up to a fifth of it, at its horizontal centre: for
        // a 500-pixel control, down at y=250 and move and up at y=100, at 0, 50 and 100 ms. Down,
        // move and up must come in this order for the gesture to register.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, control.getHeight() * 0.5f, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, control.getHeight() * 0.2f, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, control.getHeight() * 0.2f, 0));
        View ok = dialog[0].getDialog().findViewById(R.id.btn_ok);
        // The OK button is enabled only once the control has a new value. After the click, the
        // wait for the tag to disappear confirms the dialog closed.
        waitFor(ok::isEnabled, 20);
        assertTrue(ok.performClick());
        waitFor(() -> house.getSupportFragmentManager().findFragmentByTag(DeviceDetailDialogFragment.TAG) == null, 20);
    }

    /** Opens the drawer's menu item at the position and returns the screen it shows. */
    private static <T extends Fragment> T open(HouseActivity house, int position, Class<T> screen) {
        // The position is the item's index in the drawer's adapter: 0 dashboard, 1 messages, 2
        // parameters, 3 account, 5 help, 6 legal page.
        ListView menu = (ListView) house.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).requireView();
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        Fragment[] shown = new Fragment[1];
        // Returns the first resumed fragment of the class, which may be the instance already
        // shown; a caller needing a fresh one must wait for a different instance.
        waitFor(() -> screen.isInstance(shown[0] = house.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                && shown[0].isResumed(), 20);
        // Idles the main looper past the slide so callers act only after it has ended.
        shadowOf(Looper.getMainLooper()).idleFor(SLIDE);
        return screen.cast(shown[0]);
    }
}
