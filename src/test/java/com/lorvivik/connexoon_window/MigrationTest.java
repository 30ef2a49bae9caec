/*
 * Each test sets the JSON for the remote config key tahoma3_migration as a default before the app
 * reads it, then logs in and watches for the migration dialog. dialogShows matches the latest
 * AlertDialog by its message text. One test marks DE as blocked, and the login and the next start
 * both stop at the blocked dialog. The other offers the move, and the house then shows the offer
 * dialog and puts an extra entry first in the strip.
 */
package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;


import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.ui.external.horizontallistview.HorizontalListView;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.activities.LoginActivity;
import com.lorvivik.connexoon_window.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * The move to the new app, as the remote config's key tahoma3_migration says for the house's country (DE).
 */
public class MigrationTest extends AppTest {

    /** The remote config's value for the key, as the app reads it (the stand-in serves it as a default). */
    private static void setMigration(String json) {
        // The key is set as a default through a map with this one entry.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("tahoma3_migration", json));
    }

    private boolean dialogShows(int message) {
        // This is null until any dialog has been shown, and a dismissed dialog fails the isShowing
        // check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && app.getString(message).contentEquals(shadowOf(dialog).getMessage());
    }

    @Test
    public void whereTheAppIsBlockedTheBlockedDialogShowsAtStartAndTheHouseStaysClosed() {
        setMigration("{\"countries\":[{\"code\":\"DE\",\"blocked\":true}]}");
        LocalPreferenceManager.getInstance().setCommercialFirstFalse();
        launch();
        logIn(next(LoginActivity.class), USER, PASSWORD);
        waitFor(() -> dialogShows(R.string.migration_app_blocked_message), 20);
        assertFalse(hasStartedActivity());

        // the next start logs in from the splash by itself: the dialog again, whose close leads to the login screen
        AlertDialog atLogin = ShadowAlertDialog.getLatestAlertDialog();
        restart();
        // The first dialog still shows the same message, so the wait keeps its reference and
        // accepts only a dialog newly shown after the restart.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != atLogin
                && dialogShows(R.string.migration_app_blocked_message), 20);
        assertFalse(hasStartedActivity());
        // Closing the blocked dialog with its negative button leads back to LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void whereTheMoveIsOfferedTheHouseShowsTheDialogAndTheStripEntryOpensTheLandingPage() {
        setMigration("{\"countries\":[{\"code\":\"DE\",\"blocked\":false}]}");
        HouseActivity house = loginPastFirstLaunch();
        waitFor(() -> dialogShows(R.string.migration_dialog_message), 10);
        // The offer is declined, which leaves the house open with the strip behind the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        HorizontalListView strip = content(house).getView().findViewById(R.id.list);
        ListAdapter devices = strip.getAdapter();
        TextView first = devices.getView(0, null, strip).findViewById(R.id.txt_grid_default);
        // The first cell of the strip is the migration entry and comes before the devices.
        assertEquals(app.getString(R.string.migration_pass_tahoma), first.getText().toString());
        strip.performItemClick(devices.getView(0, null, strip), 0, devices.getItemId(0));
        // Clicking that entry starts an ACTION_VIEW intent whose data is an https address.
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertTrue(landing.getDataString(), landing.getDataString().startsWith("https://"));
    }
}
