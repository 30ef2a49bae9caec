package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;


import com.galtalor.android.mss.sdk.CameraManagerFragment;
import com.galtalor.android.mss.sdk.Galtalor;
import com.galtalor.android.mss.sdk.TimelineFragment;
import com.galtalor.android.mss.sdk.WebSocketService;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent;
import com.galtalor.standin.CameraApiStandIn;
import com.galtalor.standin.CameraApiStandInEnvironment;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.GaltaLorLiveVideoActivity;
import com.lorvivik.connexoon.manager.TGaltaLorManager;
import com.lorvivik.connexoon.ui.external.horizontallistview.HorizontalListView;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.fragments.HomeFragment;
import com.lorvivik.standin.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera: the house's Lorvivik Protect camera on the home strip opens its live video.
 */
public class CameraTest extends AppTest {
    private ServiceController<WebSocketService> mWebSocketService;

    @Before
    public void startCameraApi() {
        // the camera API's stand-in, as the camera SDK's environment (before the app registers the SDK)
        CameraApiStandIn.start();
        Galtalor.register(app, "client", "secret", new CameraApiStandInEnvironment(), "Connexoon", "1.0");
        // the system starts the SDK's websocket service when a screen binds it
        mWebSocketService = Robolectric.buildService(WebSocketService.class).create();
        // A bind to the websocket service gets this controller's binder instead of a service
        // started by the system.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class),
                mWebSocketService.get().onBind(new Intent()));
        // the user linked her Lorvivik Protect account and added its camera to the house
        CloudStandIn.linkLorvivikProtect();
    }

    @After
    public void stopCameraApi() {
        // the camera's screen leaves the SDK (its destroy) before the SDK is reset
        endProcess();
        // After endProcess, so the camera screen has left the SDK before the service and the SDK
        // go.
        mWebSocketService.destroy();
        Galtalor.resetSDK();
        CameraApiStandIn.stop();
    }

    /** Logs in, passes the first launch's screen and taps the camera on the home strip. */
    private GaltaLorLiveVideoActivity openCamera() {
        HouseActivity house = loginPastFirstLaunch();
        // the house screen reads the camera's token from the cloud
        waitFor(() -> TGaltaLorManager.Companion.getInstance().isValidToken(), 10);

        HorizontalListView strip = content(house).getView().findViewById(R.id.list);
        ListAdapter devices = strip.getAdapter();
        for (int i = 0; i < devices.getCount(); i++) {
            // The adapter inflates a new view for each item, not the one on screen. The loop does
            // not stop at a match, so every cell with this label is clicked.
            View cell = devices.getView(i, null, strip);
            if ("Living room camera".contentEquals(((TextView) cell.findViewById(R.id.txt_grid_default)).getText())) {
                strip.performItemClick(cell, i, devices.getItemId(i));
            }
        }
        return next(GaltaLorLiveVideoActivity.class);
    }

    /**
     * The camera's events of the last 24 hours, as the timeline's view reads them from the SDK's data (package-private
     * there), oldest first.
     */
    private static List<String> lastDayEvents() {
        // The method is looked up by name at run time, so renaming it in the SDK breaks this only
        // when the test runs.
        List<GaltalorTimelineEvent> events = ReflectionHelpers.callInstanceMethod(Galtalor.getData(), "getCameraEvents",
                ReflectionHelpers.ClassParameter.from(String.class, "cam-living-room"));
        List<String> lastDay = new ArrayList<>();
        for (GaltalorTimelineEvent event : events) {
            // Start times are in seconds, so the cut-off is now / 1000 - 86400. The comparison is
            // strict: an event exactly 24 hours old is left out.
            if (event.getStartTime() > System.currentTimeMillis() / 1000 - 24 * 3600) {
                lastDay.add(event.getId());
            }
        }
        return lastDay;
    }

    @Test
    public void theCameraOnTheHomeStripOpensItsLiveVideo() {
        GaltaLorLiveVideoActivity live = openCamera();
        assertEquals("LIVING ROOM CAMERA", ((TextView) live.findViewById(R.id.txt_title)).getText().toString());

        // the camera of the camera API's site, in the player
        waitFor(() -> live.getManager() instanceof CameraManagerFragment, 10);
        assertEquals("cam-living-room", live.getConfiguration().getCameraDevice().getDeviceId());
        TextView status = live.findViewById(com.galtalor.android.mss.sdk.R.id.text_status);
        waitFor(() -> status.getVisibility() == View.VISIBLE, 20);
        assertEquals(live.getString(com.galtalor.android.mss.sdk.R.string.BV_001_ttl_live), status.getText().toString());

        // the live's toolbar: snapshot, sound, privacy, microphone and quality; no clip to download in the live,
        // and the light is a floodlight camera's
        assertEquals(View.VISIBLE, live.findViewById(com.galtalor.android.mss.sdk.R.id.container_snapshot).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(com.galtalor.android.mss.sdk.R.id.container_sound).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(com.galtalor.android.mss.sdk.R.id.container_privacy).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(com.galtalor.android.mss.sdk.R.id.container_mic).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(com.galtalor.android.mss.sdk.R.id.container_videomode).getVisibility());
        assertEquals(View.GONE, live.findViewById(com.galtalor.android.mss.sdk.R.id.container_download).getVisibility());
        assertEquals(View.GONE, live.findViewById(com.galtalor.android.mss.sdk.R.id.container_soc_light).getVisibility());

        // the timeline loads the camera's events, which its view draws: those of the last day
        assertTrue(live.getSupportFragmentManager().findFragmentById(com.galtalor.android.mss.sdk.R.id.galtalor_sdk_player_timeline) instanceof TimelineFragment);
        waitFor(() -> lastDayEvents().contains("evt-1"), 20);
        assertEquals(List.of("evt-4", "evt-3", "evt-2", "evt-1"), lastDayEvents());
    }

    @Test
    public void aClipOfTheRecordingIsDownloaded() {
        // she allowed the app to save files
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GaltaLorLiveVideoActivity live = openCamera();
        waitFor(() -> live.getManager() instanceof CameraManagerFragment, 10);
        // The timeline is moved only once the live toolbar's microphone is enabled.
        waitFor(() -> live.findViewById(com.galtalor.android.mss.sdk.R.id.container_mic).isEnabled(), 20);

        // she takes the timeline an hour back: the recording plays and its clip can be downloaded
        TimelineFragment timeline = (TimelineFragment) live.getSupportFragmentManager()
                .findFragmentById(com.galtalor.android.mss.sdk.R.id.galtalor_sdk_player_timeline);
        // The picker takes milliseconds, unlike the seconds in lastDayEvents: 3600 * 1000 ms is
        // one hour back.
        timeline.setCurrentPositionFromPicker(System.currentTimeMillis() - 3600 * 1000L);
        View download = live.findViewById(com.galtalor.android.mss.sdk.R.id.container_download);
        waitFor(() -> download.getVisibility() == View.VISIBLE && download.isEnabled(), 20);
        download.performClick();

        // a one-minute clip; the camera API says when it is ready and the phone downloads it
        waitFor(() -> live.getSupportFragmentManager().findFragmentByTag("DownloadFragment") != null
                && live.getSupportFragmentManager().findFragmentByTag("DownloadFragment").getView() != null, 10);
        live.getSupportFragmentManager().findFragmentByTag("DownloadFragment").getView().findViewById(com.galtalor.android.mss.sdk.R.id.btn_download).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request is expected.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1, 20);
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().getPath().startsWith("/media/export/"));
    }
}
