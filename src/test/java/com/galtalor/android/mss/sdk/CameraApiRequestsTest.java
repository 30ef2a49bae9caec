/*
 * Runs the camera SDK against CameraApiStandIn under Robolectric. Before each test the server
 * starts, the SDK is registered and seeded with tokens; after each test both are torn down. Tests
 * block on Rx singles through await or awaitError, which drive the main looper via waitFor so
 * callbacks posted there still run. Cameras are looked up fresh through siteDevices each time.
 * Tests that need the websocket connect a WebSocketClient and wait until the server counts it open
 * before sending requests.
 */
package com.galtalor.android.mss.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galtalor.android.mss.sdk.model.ApiException;
import com.galtalor.android.mss.sdk.model.GaltalorDevice;
import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent;
import com.galtalor.android.mss.sdk.model.WsMsgVideoDownloadReady;
import com.galtalor.standin.CameraApiStandIn;
import com.galtalor.standin.CameraApiStandInEnvironment;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The camera SDK's requests and managers (ApiRequests*, TimelineEventsManager, the token refresh, the websocket
 * confirmations), against the camera API stand-in: timeline and library days, snapshot, export, push to talk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraApiRequestsTest {
    private static final String SITE = "site-anna-home";
    private static final String CAMERA = "cam-living-room";

    private Application mApp;

    @Before
    public void start() {
        // Started first and stopped last, so every request made during a test finds the server
        // running.
        CameraApiStandIn.start();
        mApp = RuntimeEnvironment.getApplication();
        Galtalor.register(mApp, "client", "secret", new CameraApiStandInEnvironment(), "Connexoon", "1.0");
        // the tokens that the device SDK hands over to the camera SDK
        Galtalor.getTokenStore().setTokens("camera-access-anna", "camera-refresh-anna", 3600, mApp);
    }

    /**
     * Runs after every test, failed ones included, so the next test registers into a reset SDK.
     */
    @After
    public void stop() {
        Galtalor.resetSDK();
        CameraApiStandIn.stop();
    }

    @Test
    public void timelineAndDailyLibrary() {
        await(Galtalor.getApi().user.userDataAndApiData());
        GaltalorDeviceVideo camera = camera();
        List<GaltalorTimelineEvent> events = await(Galtalor.getApi().video.timeline(camera, System.currentTimeMillis(), true));
        // six events in the last three days; the alarm events are displayed, the shutter one too
        assertEquals(6, events.size());
        assertEquals(2, Galtalor.getData().getCameraSequences(CAMERA).size());
        // the library page of the last day lists the events with a video, newest first
        long now = System.currentTimeMillis();
        // The window covers the last 86,400,000 ms (24 h); the L suffix makes the product a long.
        List<GaltalorTimelineEvent> lastDay = TimelineEventsManager.getEventsBetween(camera, now - 24 * 3600 * 1000L, now);
        assertEquals("evt-1", lastDay.get(0).getId());
        assertEquals(3, lastDay.size());
        // The media URL carries the access token as a query parameter.
        assertTrue(BaseData.getMediaUrl(lastDay.get(0), camera, "sprite").contains("access_token="));
    }

    @Test
    public void expiredTokenIsRefreshed() {
        await(Galtalor.getApi().user.userDataAndApiData());
        // After expiry, the siteDevices request made by camera() has to refresh the token. The
        // stored token then differs from the seeded one.
        CameraApiStandIn.expireAccessTokens();
        camera();
        assertNotEquals("camera-access-anna", Galtalor.getTokenStore().getToken(mApp));
    }

    @Test
    public void snapshotExportAndPushToTalkGoThroughTheWebsocket() throws Exception {
        await(Galtalor.getApi().user.userDataAndApiData());
        GaltalorDeviceVideo camera = camera();
        // a request dropped before its snapshot is announced (no websocket yet) does not hold back the next one
        TestObserver<Boolean> dropped = Galtalor.getApi().video.requestSnapshot(camera).test();
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        dropped.dispose();
        WebSocketClient webSocket = new WebSocketClient();
        webSocket.connect();
        // Requests are only sent once the server counts exactly one open socket.
        waitFor(() -> CameraApiStandIn.openWebsockets() == 1);

        assertTrue(await(Galtalor.getApi().video.requestSnapshot(camera)));
        assertNotNull(camera.getValidSnapshotFile());

        // The time is in seconds, one hour back. The export of length 30 is then expected to
        // download as 30 * 1024 = 30,720 bytes.
        long recorded = System.currentTimeMillis() / 1000 - 3600;
        WsMsgVideoDownloadReady export = await(Galtalor.getApi().video.downloadVideo(SITE, CAMERA, recorded, 30));
        // try-with-resources closes the response body.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(export.getExportDownloadUrl()).build()).execute()) {
            assertEquals(200, response.code());
            assertEquals(30 * 1024, response.body().bytes().length);
        }
        // Waits until the server records an acknowledgement for message id "2".
        waitFor(() -> CameraApiStandIn.isAcknowledged("2"));

        File audio = new File(mApp.getCacheDir(), "ptt.aac");
        Files.write(audio.toPath(), new byte[]{1, 2, 3, 4, 5});
        await(Galtalor.getApi().video.pushToTalk(SITE, CAMERA, audio));
        // The upload is checked to hold the 5 bytes written to ptt.aac.
        assertEquals(5, CameraApiStandIn.pushToTalkUploads(CAMERA).get(0).length);

        // the microphone setting is confirmed on the websocket, then kept by the camera
        await(Galtalor.getApi().video.toggleMic(false, SITE, CAMERA));
        // camera() fetches the devices again, so this setting is read back from the server, not
        // from a cached object.
        assertFalse(camera().getSettings().getGlobal().isSoundRecordingEnabled());
        webSocket.disconnect();
        webSocket.destroy();
    }

    @Test
    public void exportOfAnUnrecordedTimeFails() {
        await(Galtalor.getApi().user.userDataAndApiData());
        WebSocketClient webSocket = new WebSocketClient();
        webSocket.connect();
        waitFor(() -> CameraApiStandIn.openWebsockets() == 1);
        // 40 h back is 144,000 s before now, a time with no recording; exactly one error is
        // expected.
        ApiException error = awaitError(Galtalor.getApi().video.downloadVideo(SITE, CAMERA, System.currentTimeMillis() / 1000 - 40 * 3600, 30));
        assertEquals("error.video_export.no_record", error.getMessage());
        webSocket.disconnect();
        webSocket.destroy();
    }

    @Test
    public void aMessageToSendWithNoSocketIsDropped() {
        // a user with no camera token has no socket, and the live sends its keep-alive
        Galtalor.getTokenStore().clearTokens(mApp);
        List<Throwable> errors = new ArrayList<>();
        // Errors that reach RxJava's global handler are collected instead of being rethrown, and
        // the list must stay empty.
        RxJavaPlugins.setErrorHandler(errors::add);
        WebSocketClient webSocket = new WebSocketClient();
        try {
            webSocket.connect();
            Galtalor.getWebSocketRequests().keepWebRtcAlive("s1", SITE);
            assertTrue(errors.toString(), errors.isEmpty());
        } finally {
            // Resetting in finally gives the next test the default handler, even when the
            // assertion fails.
            RxJavaPlugins.setErrorHandler(null);
            webSocket.destroy();
        }
    }

    private GaltalorDeviceVideo camera() {
        // The matching device is cast to a video device; when no device matches, the
        // AssertionError below fails the test.
        for (GaltalorDevice device : await(Galtalor.getApi().user.siteDevices(SITE)).getItems()) {
            if (device.getDeviceId().equals(CAMERA)) {
                return (GaltalorDeviceVideo) device;
            }
        }
        throw new AssertionError("no camera " + CAMERA);
    }

    /** The result, letting the main looper run the SDK's callbacks meanwhile. */
    /** The single's value, once it came (it must not fail). */
    static <T> T await(Single<T> single) {
        // test() subscribes at once; the value is read only after the single has terminated.
        TestObserver<T> observer = single.test();
        waitFor(() -> observer.isTerminated());
        observer.assertNoErrors();
        // assertNoErrors has already failed on an error, so get(0) reads the one success value.
        return observer.values().get(0);
    }

    private static ApiException awaitError(Single<?> single) {
        TestObserver<?> observer = single.test();
        waitFor(() -> observer.isTerminated());
        // The single must end with exactly one error, which is then turned into an ApiException
        // for its message.
        assertEquals(1, observer.errorCount());
        return ApiException.fromThrowable(observer.errors().get(0));
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 20,000 ms and is checked before each idle, so a condition that never
        // holds fails the test instead of hanging.
        long until = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 20 ms pause gives the network threads time to post their results between
                // idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever was posted by the time the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
