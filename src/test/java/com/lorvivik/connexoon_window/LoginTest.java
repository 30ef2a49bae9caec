/*
 * Each test reaches the login screen through launch() and next(...), which takes the activity the
 * app has just started, and then logs in through logIn with the USER and PASSWORD constants or
 * with other input. The outcome is read from the latest toast, from whether another activity was
 * started, and from what LocalPreferenceManager has saved. Each test sets up its own conditions
 * before launching, such as the gateway sub type in CloudStandIn, Connexoon.checkAppCompat or the
 * server choice. The server-choice test also runs the application's onCreate a second time to
 * check that the choice outlives the process.
 */
package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.InitManager;
import com.google.firebase.FirebaseApp;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonServer;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.EnvironmentActivity;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.ui.external.circularprogressbutton.CircularProgressButton;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.activities.LoginActivity;
import com.lorvivik.standin.cloud.CloudStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Logging in and the hidden server choice, through the login screen the splash opens. */
public class LoginTest extends AppTest {

    @Test
    public void theStandInUserLogsInToTheHouse() {
        loginToHouse();
        // After the login, the init is done, the house has at least one device, and the login name
        // is saved as USER.
        assertTrue(InitManager.getInstance().isInitialised());
        assertFalse(DeviceManager.getInstance().getDevices().isEmpty());
        assertEquals(USER, LocalPreferenceManager.getInstance().getLogin());
    }

    @Test
    public void aWrongPasswordShowsTheCodesErrorAndStaysOnTheLoginScreen() {
        LoginActivity login = loginScreen();
        // The server refuses this password, so the test waits up to 10 seconds for the
        // badcredentials toast; no started activity and a login activity that is not finishing
        // show that the screen stays.
        logIn(login, USER, "Window-2023");
        waitFor(() -> app.getString(R.string.badcredentials).equals(ShadowToast.getTextOfLatestToast()), 10);
        assertFalse(hasStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutAskingTheServer() {
        LoginActivity login = loginScreen();
        logIn(login, USER, "");
        // The empty field is checked before any request, so the toast is already there and is read
        // without waitFor.
        assertEquals(app.getString(R.string.tahoma_view_login_login_js_errors_bad_credentials), ShadowToast.getTextOfLatestToast());
        // the login was not started: it would have saved the credentials first
        assertNull(LocalPreferenceManager.getInstance().getLogin());
        assertFalse(hasStartedActivity());
    }

    @Test
    public void theNextStartLogsInFromTheSplashWithTheSavedCredentials() {
        loginToHouse();
        restart();
        next(HouseActivity.class);
    }

    @Test
    public void aGatewayOfTheRestrictedModelIsRefusedUnlessTheDeveloperOptionAllowsIt() {
        // The gateway sub type is set before the screen opens, so the login sees it and is refused
        // with the restricted toast.
        CloudStandIn.setGatewaySubType(12);
        LoginActivity login = loginScreen();
        logIn(login, USER, PASSWORD);
        waitFor(() -> app.getString(R.string.connexoon_connection_restricted_alert).equals(ShadowToast.getTextOfLatestToast()), 10);
        assertFalse(hasStartedActivity());

        // The developer option switches the check off
        CircularProgressButton connect = login.findViewById(R.id.button_connect);
        // The second attempt waits until the connect button's progress is back at 0, so it starts
        // from the button's idle state.
        waitFor(() -> connect.getProgress() == 0, 5);
        Connexoon.checkAppCompat = false;
        logIn(login, USER, PASSWORD);
        next(HouseActivity.class);
    }

    @Test
    public void theDemoLogsInWithoutTheServer() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_demo).performClick();
        next(HouseActivity.class);
        // The demo runs with the agent offline yet still fills the device list.
        assertTrue(EPOSAgent.isOffLine());
        assertFalse(DeviceManager.getInstance().getDevices().isEmpty());
    }

    @Test
    public void logoTapsOpenTheServerChoiceWhichIsKept() {
        EnvironmentActivity environment = environment(loginScreen());
        ((RadioButton) environment.findViewById(R.id.chk_showroom)).setChecked(true);
        // By the time finish returns, the showroom choice (server position 4) is both saved and
        // the app's current server.
        environment.finish();
        assertEquals(ConnexoonServer.getServerForPosition(4)[0], LocalPreferenceManager.getInstance().getSelectedServer());
        assertEquals(ConnexoonServer.getServerForPosition(4)[0], Connexoon.serverUrl[0]);

        // a new process: the application starts again, and the screen shows the kept choice and keeps it
        endProcess();
        // The Firebase instances are cleared so that the application's onCreate can run again as
        // in a new process.
        FirebaseApp.clearInstancesForTest();
        app.onCreate();
        launch();
        environment = environment(next(LoginActivity.class));
        assertTrue(((RadioButton) environment.findViewById(R.id.chk_showroom)).isChecked());
        environment.finish();
        assertEquals(ConnexoonServer.getServerForPosition(4)[0], LocalPreferenceManager.getInstance().getSelectedServer());
    }

    /** Six quick taps on the login screen's logo open the hidden server screen. */
    private EnvironmentActivity environment(LoginActivity login) {
        // The loop stops as soon as an activity has started, so at most six taps are sent; if the
        // screen opens after the fifth, the sixth is never made.
        for (int tap = 0; tap < 6 && !hasStartedActivity(); tap++) {
            login.findViewById(R.id.logo_login).performClick();
        }
        return next(EnvironmentActivity.class);
    }

    private LoginActivity loginScreen() {
        // setCommercialFirstFalse is called before launch so that the launch leads to the login
        // screen that next expects.
        LocalPreferenceManager.getInstance().setCommercialFirstFalse();
        launch();
        return next(LoginActivity.class);
    }
}
