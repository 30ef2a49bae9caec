package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.drarefen.epos.agent.EPOSAgent;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.fragments.FirstFragment;
import com.lorvivik.connexoon.helper.WeatherHelper;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.activities.LoginActivity;
import com.lorvivik.connexoon_window.activities.SplashActivity;
import com.lorvivik.connexoon_window.fragments.HomeFragment;
import com.lorvivik.standin.cloud.CloudStandIn;
import com.lorvivik.standin.weather.WeatherStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the application (ConnexoonW) starts as on a phone, with the device-cloud stand-in
 * running and selected as the app's server, as a user would pick it in EnvironmentActivity (and the weather
 * service's stand-in as WeatherHelper's).
 * <p>
 * Robolectric creates only the activities a test builds: {@link #launch()} starts the launcher activity and
 * {@link #next(Class)} opens the activity the current screen started, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The stand-in's user (stubs/com/lorvivik/standin/cloud/house.json). */
    public static final String USER = "anna.lind@example.com";
    public static final String PASSWORD = "Window-2024";

    protected Application app;
    protected String serverUrl;
    /** The activity on top of the screen (the last one opened). */
    private ActivityController<? extends Activity> top;
    /** The activities left for another, stopped and not finished (the back stack). */
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();

    @Before
    public void startStandIn() {
        app = RuntimeEnvironment.getApplication();
        // frames come as the looper's clock reaches them, 60 a second (Robolectric's default draws a frame
        // every millisecond, at once: a screen that animates without end then never lets the looper idle)
        ShadowChoreographer.setPaused(true);
        // A FRAME of 16 ms gives 1000 / 16 = 62.5 frames a second.
        ShadowChoreographer.setFrameDelay(FRAME);
        serverUrl = CloudStandIn.start();
        LocalPreferenceManager.getInstance().setSelectedServer(serverUrl);
        Connexoon.serverUrl = new String[]{serverUrl};
        // the weather service's stand-in, selected as WeatherHelper's server (the home screen's weather)
        String weather = WeatherStandIn.start();
        // commit() writes the value before returning, so it is in place before the first screen
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(WeatherHelper.PREF_WEATHER_SERVER, weather).commit();
        // the user answered yes to the permissions the login screen asks for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopStandIn() {
        endProcess();
        // the SDK's singletons outlive a test (one JVM): log out of them as a new process would start
        EPOSAgent.clearManagers();
        Connexoon.clearManagers();
        CloudStandIn.stop();
        WeatherStandIn.stop();
    }

    private static final Duration FRAME = Duration.ofMillis(16);

    /** The most the main looper's clock moves at a time (drawing a frame can take longer than a frame). */
    private static final long STEP_NANOS = 50_000_000L;

    /**
     * Lets the app run until the condition holds: the main looper's clock follows the real one (slower when
     * the screens take long to draw), so that the SDK's worker threads (HTTP) and the app's timers go at about
     * their real pace. Fails after the seconds (real time).
     */
    public static void waitFor(BooleanSupplier condition, double seconds) {
        long start = System.nanoTime();
        long last = start;
        while (true) {
            long now = System.nanoTime();
            // The clock moves by the real time since the last pass, capped at STEP_NANOS. If a
            // pass took 300 ms because a screen drew slowly, the clock moves only 50 ms and falls
            // behind real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.min(now - last, STEP_NANOS)));
            last = now;
            if (condition.getAsBoolean()) {
                // the screen draws the next frame, as the user would see it
                shadowOf(Looper.getMainLooper()).idleFor(FRAME);
                return;
            }
            // This is checked after the condition, so the condition is evaluated at least once
            // even when seconds is 0. For example, 20 s is 2e10 ns.
            if (now - start > seconds * 1e9) {
                fail("still waiting after " + seconds + " s");
            }
            try {
                // A real sleep lets the worker threads run between passes; the next pass measures
                // the time that elapsed.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the launcher activity (SplashActivity) as the launcher does. */
    protected SplashActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return open(SplashActivity.class, main);
    }

    /**
     * Waits (up to 20 s) until the app starts its next activity, checks it is of the expected class and
     * opens it from the app's intent.
     */
    protected <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        // The intent is taken from the queue, not just peeked, so each next() consumes exactly one
        // started activity. The one-element array lets the lambda hand the intent back.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 20);
        // This expects an explicit intent; an intent without a component fails here.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return open(expected, started[0]);
    }

    /**
     * Does what the system does when an activity starts: the screen on top is left (destroyed when it
     * finished itself, else paused, stopped and its window hidden), and the new one is created, started,
     * resumed and shown.
     */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        if (top != null) {
            // The old top is left before the new activity is built, as the system pauses one
            // screen before resuming the next.
            leave(top);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        top = controller;
        // the window's first frame makes its view root
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        // This needs the view root that the frame above creates.
        setWindowShown(controller.get(), true);
        return controller.get();
    }

    /**
     * The system makes the screen on top again, as when the phone's settings change (its language, say) or when the
     * app's process ended while the screen was shown: the screen saves its state and is destroyed, and a new one is
     * created from its intent and that state.
     */
    protected <T extends Activity> T recreate(T activity) {
        // Only the screen on top can be recreated.
        assertSame(activity, top.get());
        Bundle state = new Bundle();
        // State is saved after stop() and before destroy(), as the system does.
        top.pause().stop().saveInstanceState(state).destroy();
        // Cleared before the new build, so that if setup fails, endProcess will not stop or
        // destroy the old controller a second time.
        top = null;
        @SuppressWarnings("unchecked")
        ActivityController<T> controller = Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state);
        top = controller;
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        setWindowShown(controller.get(), true);
        return controller.get();
    }

    /** The screen on top is left for another: destroyed when it finished itself, else stopped and hidden. */
    private void leave(ActivityController<? extends Activity> controller) {
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        } else {
            // The window is hidden before pause, so its animations stop before the activity does.
            setWindowShown(controller.get(), false);
            controller.pause().stop();
            // Kept in the back stack so that endProcess destroys it later.
            stopped.add(controller);
        }
    }

    /**
     * The user leaves the app and its process ends (every screen is destroyed); then the launcher starts it
     * again. (The SDK's and the app's singletons stay: a test's process is one JVM.)
     */
    protected SplashActivity restart() {
        endProcess();
        // Intents left by the ended screens are dropped, so that next() sees only what the new
        // launch starts.
        shadowOf(app).clearNextStartedActivities();
        return launch();
    }

    /** The user leaves the app and its process ends: every screen is destroyed. */
    protected void endProcess() {
        if (top != null) {
            // The top screen is stopped and then destroyed with the back stack, without being
            // hidden.
            top.pause().stop();
            stopped.add(top);
            top = null;
        }
        for (ActivityController<? extends Activity> controller : stopped) {
            controller.destroy();
        }
        // After this, a second call does nothing. CameraTest's @After calls endProcess before this
        // class's @After calls it again, because JUnit runs a subclass's @After methods first.
        stopped.clear();
    }

    /**
     * The window manager tells the activity whether its window is on screen (Robolectric leaves windows
     * hidden): a shown window's views show their drawables and run their animations (the splash's Lottie
     * ones); a hidden one's stop.
     */
    private static void setWindowShown(Activity activity, boolean shown) {
        // Calls a hidden method by reflection. The view root is null until the window's first
        // frame, which open() and recreate() idle for before calling this.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, shown));
    }

    /** True when the app has started an activity that no test built yet (peek: nothing is consumed). */
    protected boolean hasStartedActivity() {
        return shadowOf(app).peekNextStartedActivity() != null;
    }

    /** Types the login and password into the login screen and taps its connect button. */
    protected static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editText_Login)).setText(user);
        ((EditText) login.findViewById(R.id.editText_Password)).setText(password);
        View connect = login.findViewById(R.id.button_connect);
        // performClick() returns true only when a click listener is set, so this also checks that
        // the button has one.
        assertTrue(connect.performClick());
    }

    /**
     * A new user's way in: the app starts (the tour is marked as seen, as after a first start), the splash
     * leads to the login screen, the stand-in user logs in, and the house screen opens.
     */
    protected HouseActivity loginToHouse() {
        // This is set before launch, so that the splash screen leads to the login screen.
        LocalPreferenceManager.getInstance().setCommercialFirstFalse();
        launch();
        LoginActivity login = next(LoginActivity.class);
        logIn(login, USER, PASSWORD);
        return next(HouseActivity.class);
    }

    /** Logs in as a new user, gives the first launch's name and waits for the house's home screen. */
    protected HouseActivity loginPastFirstLaunch() {
        HouseActivity house = loginToHouse();
        // The fragment is attached before its view is created, so the wait also covers the view.
        waitFor(() -> content(house) instanceof FirstFragment && content(house).getView() != null, 10);
        ((EditText) content(house).getView().findViewById(R.id.username)).setText("Anna");
        assertTrue(content(house).getView().findViewById(R.id.validate).performClick());
        waitFor(() -> content(house) instanceof HomeFragment && content(house).getView() != null, 10);
        return house;
    }

    /** The screen the house shows in its content frame. */
    protected static Fragment content(HouseActivity house) {
        // Null while the frame holds no fragment.
        return house.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
