package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.manager.DeviceManager;
import com.google.android.gms.wearable.MessageEvent;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon_window.wear.ListenerServiceFromWear;
import com.lorvivik.connexoonwear.model.WearUtils;
import com.lorvivik.standin.cloud.CloudStandIn;

import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The watch lists the house's ambiances and launches one, through the phone's ListenerServiceFromWear. */
public class WearTest extends AppTest {
    private static final String HOME = "3f1a9c2e-5b7d-4e80-a1c2-0d9e8f7a6b51";
    private static final String OUT = "8c4d2b6a-1e3f-4a5b-9c7d-2e1f0a9b8c62";
    private static final String LIVING_ROOM_SHUTTER = "io://1234-5678-9012/4263171";

    @Test
    public void theWatchListsTheAmbiancesAndLaunchesOne() throws Exception {
        // The managers are filled only after this login; without it the listing is "[]" and
        // launching returns null, as the second test shows.
        loginToHouse();
        ListenerServiceFromWear phone = Robolectric.setupService(ListenerServiceFromWear.class);

        // /fetchScenarios: the house's action groups, as the watch reads them
        String answer = phone.getScenariosJson();
        JSONArray scenarios = new JSONArray(answer);
        // The house holds exactly two action groups, listed in the order "Home", then "Out".
        assertEquals(2, scenarios.length());
        assertEquals("Home", scenarios.getJSONObject(0).getString("label"));
        assertEquals(HOME, scenarios.getJSONObject(0).getString("oid"));
        assertEquals("Out", scenarios.getJSONObject(1).getString("label"));
        assertEquals(OUT, scenarios.getJSONObject(1).getString("oid"));

        // the watch screen lists the answer
        WearMainActivity watch = Robolectric.buildActivity(WearMainActivity.class).setup().visible().get();
        watch.onMessageReceived(message(WearUtils.PATH_FETCH_SCENARIOS, answer));
        // (the watch's stub inflates its round or square layout at its first frame)
        waitFor(() -> watch.findViewById(R.id.listView1) != null
                && ((RecyclerView) watch.findViewById(R.id.listView1)).getChildCount() == 2, 5);
        RecyclerView list = watch.findViewById(R.id.listView1);
        assertEquals("Out", ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText().toString());

        // /launchScenario "Out": the open living room shutter closes, and the app's device takes that state
        assertEquals("open", DeviceManager.getInstance().getDeviceByUrl(LIVING_ROOM_SHUTTER).getStateValue("core:OpenClosedState"));
        assertEquals("Out", phone.launchScenario(OUT).getActionGroupName());
        // The shutter's new state reaches the app's device only through a later refresh, hence the
        // wait.
        waitFor(() -> "closed".equals(DeviceManager.getInstance().getDeviceByUrl(LIVING_ROOM_SHUTTER).getStateValue("core:OpenClosedState")), 20);
        assertEquals("closed", CloudStandIn.getDeviceState(LIVING_ROOM_SHUTTER, "core:OpenClosedState"));

        // a new process that Play services start for the watch's messages: the service logs in with the kept
        // login first, then answers both
        endProcess();
        // Clearing both managers drops the house loaded by the first login, so the new service
        // must log in again from the kept login. Without this the answers would come from memory.
        EPOSAgent.clearManagers();
        Connexoon.clearManagers();
        Phone fresh = Robolectric.setupService(Phone.class);
        fresh.onMessageReceived(message(WearUtils.PATH_FETCH_SCENARIOS, ""));
        fresh.onMessageReceived(message(WearUtils.PATH_LAUNCH_SCENARIO, HOME));
        // Both answers arrive asynchronously, after the login. The map is keyed by path, so a size
        // of 2 means one answer for each path.
        waitFor(() -> fresh.sent.size() == 2, 20);
        // The new process, after logging in again, sends the same JSON, byte for byte, as the
        // phone sent before.
        assertEquals(answer, fresh.sent.get(WearUtils.PATH_FETCH_SCENARIOS));
        assertEquals("Home", fresh.sent.get(WearUtils.PATH_SCENARIO_EXECUTED_SUCCESS));
        waitFor(() -> "open".equals(CloudStandIn.getDeviceState(LIVING_ROOM_SHUTTER, "core:OpenClosedState")), 20);
    }

    @Test
    public void anUnknownOrNoAmbianceIsAFailure() {
        ListenerServiceFromWear phone = Robolectric.setupService(ListenerServiceFromWear.class);
        // nobody logged in: no ambiance to list or launch
        assertEquals("[]", phone.getScenariosJson());
        assertNull(phone.launchScenario(OUT));

        loginToHouse();
        assertNull(phone.launchScenario("no-such-oid"));
        // A null oid gives null, the same as an unknown oid, and throws nothing.
        assertNull(phone.launchScenario(null));
    }

    /** The phone's service, its answers kept as they would go to the watch (through Play services, that this phone lacks). */
    public static class Phone extends ListenerServiceFromWear {
        /**
         * One answer is kept per path; a second answer on the same path replaces the first.
         */
        final Map<String, String> sent = new HashMap<>();

        @Override
        protected void sendMessage(String nodeId, String path, String payload) {
            sent.put(path, payload);
        }
    }

    private static MessageEvent message(String path, String data) {
        return new MessageEvent() {
            @Override
            public int getRequestId() {
                return 0;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                // An empty payload gives zero bytes, as with the fetch request.
                return data.getBytes();
            }

            @Override
            public String getSourceNodeId() {
                return "watch";
            }
        };
    }
}
