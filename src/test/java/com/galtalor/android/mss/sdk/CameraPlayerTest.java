package com.galtalor.android.mss.sdk;

import static org.junit.Assert.assertEquals;
import static com.galtalor.android.mss.sdk.CameraApiRequestsTest.await;
import static com.galtalor.android.mss.sdk.CameraApiRequestsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galtalor.android.mss.sdk.model.GaltalorDevice;
import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo;
import com.galtalor.standin.CameraApiStandIn;
import com.galtalor.standin.CameraApiStandInEnvironment;


import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The camera player's event mode (the app's live screen, CameraTest, shows only the live): an event chosen from the
 * live plays once the timeline has it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraPlayerTest {
    private static final String SITE = "site-anna-home";
    private static final String CAMERA = "cam-living-room";

    /** A host screen of the player, as the app's live video screen is. */
    public static class Host extends AppCompatActivity implements GaltalorCameraPlayerHost, CameraPlayerLiveListener {
        /**
         * Static so the activity Robolectric builds by class can read the camera setup found; left
         * unset when no device has the CAMERA id.
         */
        static GaltalorDeviceVideo sCamera;
        /**
         * Set by the test after setup(), so it is null while the activity is created.
         */
        CameraManagerFragment mManager;
        /**
         * Written by the live-status callback and polled by the test.
         */
        boolean mLivePlaying;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the AppCompat activity and its views get an AppCompat
            // theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            CameraPlayerView view = new CameraPlayerView(this);
            // The id lets getConfiguration find this view again.
            view.setId(R.id.cameraPlayer);
            setContentView(view);
        }

        @Override
        public CameraManagerFragment getManager() {
            return mManager;
        }

        @Override
        public CameraPlayerConfiguration getConfiguration() {
            // Builds a fresh configuration on each call, with this activity as the live listener.
            return new CameraPlayerConfiguration(sCamera, findViewById(R.id.cameraPlayer), Locale.UK, this, false);
        }

        @Override
        public void presentUnavailableCameraFAQ() {
        }

        @Override
        public void presentUpsell() {
        }

        @Override
        public void onPlayerLiveStatusUpdate(boolean isPlaying) {
            mLivePlaying = isPlaying;
        }
    }

    private ServiceController<WebSocketService> mWebSocketService;

    @Before
    public void start() {
        CameraApiStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Galtalor.register(app, "client", "secret", new CameraApiStandInEnvironment(), "Connexoon", "1.0");
        Galtalor.getTokenStore().setTokens("camera-access-anna", "camera-refresh-anna", 3600, app);
        await(Galtalor.getApi().user.userDataAndApiData());
        // Keeps the last device whose id matches; the cast fails if that device is not a video
        // device.
        for (GaltalorDevice device : await(Galtalor.getApi().user.siteDevices(SITE)).getItems()) {
            if (device.getDeviceId().equals(CAMERA)) {
                Host.sCamera = (GaltalorDeviceVideo) device;
            }
        }
        // the SDK's websocket service, that the host binds once started
        mWebSocketService = Robolectric.buildService(WebSocketService.class).create();
        // A bindService to this component now gets the binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class),
                mWebSocketService.get().onBind(new Intent()));
        waitFor(() -> CameraApiStandIn.openWebsockets() == 1);
    }

    @After
    public void stop() {
        mWebSocketService.destroy();
        Galtalor.resetSDK();
        CameraApiStandIn.stop();
    }

    @Test
    public void anEventChosenFromTheLivePlaysOnceTheTimelineHasIt() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        host.mManager = CameraManagerFragment.createOrAttach(host, host.getSupportFragmentManager());
        waitFor(() -> host.mLivePlaying);

        // Made before TimelineEventsManager knows the event; the request is repeated once it does.
        host.mManager.requestEvent(Host.sCamera, "evt-1");
        // events come with the timeline, which the timeline fragment loads
        waitFor(() -> TimelineEventsManager.getEventById(Host.sCamera, "evt-1") != null);
        host.mManager.requestEvent(Host.sCamera, "evt-1");
        // Needs both: the listener reports live stopped and the manager reports playing.
        waitFor(() -> !host.mLivePlaying && host.mManager.isPlaying());
        // The view model is scoped to the manager fragment, so this reads the player state the
        // manager holds.
        assertEquals(3, new androidx.lifecycle.ViewModelProvider(host.mManager)
                .get(CameraManagerFragmentBaseViewModel.class).getState().getPlayerMode());
        // Destroys the activity and its fragments before stop() resets the SDK.
        controller.pause().stop().destroy();
    }
}
