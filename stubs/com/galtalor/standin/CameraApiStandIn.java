// Stand-in for the camera API (which can't be had here): the HTTP server the camera SDK (com.galtalor.android.mss.sdk)
// talks to, on 127.0.0.1 and a free port, for its SSO, API, status and video hosts at once, with its event websocket
// (CameraWebSocket) beside it. It holds in memory one user, her site and its camera from camera-api.json: tokens,
// user and site data, site devices, device actions and settings, timeline events and recorded sequences (dated
// back from the start), snapshots, video exports, push-to-talk uploads and the external video storage. Actions are
// confirmed on the websocket as the camera API does. Start it, then register the SDK with
// CameraApiStandInEnvironment.
package com.galtalor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class CameraApiStandIn {
    /**
     * The SDK listens for the websocket confirmation only once the HTTP answer is in, so it is sent this much later.
     */
    private static final long CONFIRMATION_DELAY_MS = 500;
    /** Length of a segment of a recorded sequence's HLS playlist. */
    private static final int SEGMENT_S = 10;
    /** A live stream ends after this long (the SDK sends the user out of the live after 10 minutes). */
    private static final int LIVE_MAX_S = 15 * 60;
    /** Media are served at playback pace: this many bytes every PACE_MS. */
    private static final int PACE_BYTES = 4096;
    private static final long PACE_MS = 250;

    private static CameraApiStandIn sRunning;

    private final HttpServer mServer;
    private final ExecutorService mHandlers = Executors.newCachedThreadPool(daemon("CameraApiStandIn-http"));
    private final ScheduledExecutorService mConfirmations = Executors.newSingleThreadScheduledExecutor(daemon("CameraApiStandIn-ws"));
    private final CameraWebSocket mWebSocket;

    private final JSONObject mData;
    private final long mStartSeconds = System.currentTimeMillis() / 1000;
    private final int mTokenLifetimeS;
    /** Access token to its refresh token and expiry (ms). */
    private final Map<String, String> mRefreshOfAccess = new HashMap<>();
    private final Map<String, Long> mAccessExpiry = new HashMap<>();
    /** Devices of each site, events and sequences of each camera (times in seconds). */
    private final Map<String, JSONArray> mDevices = new HashMap<>();
    private final Map<String, List<JSONObject>> mEvents = new HashMap<>();
    private final Map<String, List<JSONObject>> mSequences = new HashMap<>();
    /** Media reachable without a token (snapshots, exports, live streams), by their key. */
    private final Map<String, byte[]> mMedia = new HashMap<>();
    private final Map<String, String> mLiveStreams = new HashMap<>();
    private final Map<String, List<byte[]>> mPushToTalk = new HashMap<>();
    private final List<String> mReceived = new ArrayList<>();
    private final Set<String> mAcknowledged = new HashSet<>();
    private int mMessageId;

    /** A failed call: the HTTP status and the error key of the {"message"} body. */
    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String key) {
            super(key);
            this.status = status;
        }
    }

    private CameraApiStandIn() throws IOException, JSONException {
        mData = load();
        mTokenLifetimeS = mData.getInt("token_lifetime_s");
        JSONArray tokens = mData.getJSONArray("tokens");
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject token = tokens.getJSONObject(i);
            keep(token.getString("access_token"), token.getString("refresh_token"));
        }
        JSONObject devices = mData.getJSONObject("devices");
        for (Iterator<String> sites = devices.keys(); sites.hasNext(); ) {
            String siteId = sites.next();
            mDevices.put(siteId, devices.getJSONArray(siteId));
        }
        datePastItems();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setExecutor(mHandlers);
        mServer.createContext("/", this::handle);
        mServer.start();
        mWebSocket = new CameraWebSocket(this::isValidAccessToken, this::onWebSocketText);
    }

    /** Starts a stand-in with fresh data (stopping the one running) and returns its base URL. */
    public static synchronized String start() {
        stop();
        try {
            sRunning = new CameraApiStandIn();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot start the camera API stand-in", e);
        }
        return getBaseUrl();
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning.mWebSocket.stop();
            sRunning.mHandlers.shutdownNow();
            sRunning.mConfirmations.shutdownNow();
            sRunning = null;
        }
    }

    /** The base URL of the running stand-in, e.g. http://127.0.0.1:40123; null when stopped. */
    public static synchronized String getBaseUrl() {
        return sRunning == null ? null : "http://127.0.0.1:" + sRunning.mServer.getAddress().getPort();
    }

    /** The URL of its event websocket, e.g. ws://127.0.0.1:40124/events/websocket; null when stopped. */
    public static synchronized String getWebsocketUrl() {
        return sRunning == null ? null : "ws://127.0.0.1:" + sRunning.mWebSocket.getPort() + CameraWebSocket.PATH;
    }

    /** Every access token expires, as after a long pause: the next call gets 401 and the SDK refreshes. */
    public static void expireAccessTokens() {
        CameraApiStandIn running = sRunning;
        synchronized (running) {
            running.mAccessExpiry.replaceAll((token, expiry) -> 0L);
        }
    }

    /** The audio files pushed to talk through the camera, oldest first. */
    public static List<byte[]> pushToTalkUploads(String deviceId) {
        CameraApiStandIn running = sRunning;
        synchronized (running) {
            return new ArrayList<>(running.mPushToTalk.getOrDefault(deviceId, new ArrayList<>()));
        }
    }

    /** The text messages the clients sent on the websocket (acknowledgements aside), oldest first. */
    public static List<String> websocketMessagesReceived() {
        CameraApiStandIn running = sRunning;
        synchronized (running) {
            return new ArrayList<>(running.mReceived);
        }
    }

    /** Whether a client acknowledged the websocket message with this id. */
    public static boolean isAcknowledged(String messageId) {
        CameraApiStandIn running = sRunning;
        synchronized (running) {
            return running.mAcknowledged.contains(messageId);
        }
    }

    public static int openWebsockets() {
        return sRunning.mWebSocket.openConnections();
    }

    private static JSONObject load() throws IOException, JSONException {
        try (InputStream in = CameraApiStandIn.class.getResourceAsStream("camera-api.json")) {
            if (in == null) {
                throw new IOException("camera-api.json is not on the class path");
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Events and sequences are given in seconds before the start: they become dates. */
    private void datePastItems() throws JSONException {
        JSONObject events = mData.getJSONObject("events");
        for (Iterator<String> cameras = events.keys(); cameras.hasNext(); ) {
            String deviceId = cameras.next();
            JSONObject camera = device(deviceId);
            List<JSONObject> list = new ArrayList<>();
            JSONArray items = events.getJSONArray(deviceId);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                long occurred = mStartSeconds - item.getLong("ago_s");
                list.add(new JSONObject()
                        .put("camera_event_u_u_i_d", item.getString("id"))
                        .put("device_id", deviceId)
                        .put("camera_id", deviceId)
                        .put("site_id", camera.getString("site_id"))
                        .put("event", item.getString("event"))
                        .put("message_type", item.getString("event"))
                        .put("occurred_at", occurred)
                        .put("end_at", occurred + item.getLong("duration_s"))
                        .put("has_media", item.getBoolean("has_media")));
            }
            mEvents.put(deviceId, list);
        }
        JSONObject sequences = mData.getJSONObject("sequences");
        for (Iterator<String> cameras = sequences.keys(); cameras.hasNext(); ) {
            String deviceId = cameras.next();
            List<JSONObject> list = new ArrayList<>();
            JSONArray items = sequences.getJSONArray(deviceId);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                list.add(new JSONObject()
                        .put("sequence_id", item.getString("id"))
                        .put("start_time", mStartSeconds - item.getLong("ago_s"))
                        // an ongoing recording has no length yet: it lasts until now
                        .put("duration", item.optLong("duration_s", -1))
                        .put("delay", 0));
            }
            mSequences.put(deviceId, list);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = CameraWebSocket.query(rawQuery == null ? "" : "?" + rawQuery);
            List<String> path = new ArrayList<>(Arrays.asList(exchange.getRequestURI().getRawPath().substring(1).split("/")));
            String method = exchange.getRequestMethod();
            route(exchange, method, path, query, body);
        } catch (Failure failure) {
            sendJson(exchange, failure.status, message(failure.getMessage()));
        } catch (JSONException e) {
            sendJson(exchange, 400, message("error.invalid_arguments"));
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private static String message(String key) {
        return "{\"message\":\"" + key + "\"}";
    }

    private void route(HttpExchange exchange, String method, List<String> path, Map<String, String> query, byte[] body)
            throws IOException, JSONException {
        String route = method + " " + String.join("/", path);
        // SSO
        if (route.equals("POST oauth/oauth/v2/token")) {
            sendJson(exchange, 200, token(new JSONObject(new String(body, StandardCharsets.UTF_8))).toString());
            return;
        }
        // Media reached through the URLs given on the websocket, without a token
        if (method.equals("GET") && path.size() == 3 && path.get(0).equals("media")) {
            media(exchange, path.get(1), path.get(2));
            return;
        }
        String accessToken = query.get("access_token");
        if (!isValidAccessToken(accessToken)) {
            throw new Failure(401, "error.token.invalid");
        }
        if (route.equals("GET oauth/oauth/v2/token_info")) {
            sendJson(exchange, 200, tokenInfo(accessToken).toString());
        } else if (route.equals("GET v3/info")) {
            sendJson(exchange, 200, mData.getJSONObject("info").toString());
        } else if (method.equals("GET") && path.size() == 4 && route.startsWith("GET v3/dictionary/app/")) {
            sendJson(exchange, 200, mData.getJSONObject("dictionary").toString());
        } else if (route.equals("GET v3/user")) {
            sendJson(exchange, 200, user().toString());
        } else if (path.size() >= 3 && path.get(0).equals("v3") && path.get(1).equals("site")) {
            site(exchange, method, path.get(2), path.subList(3, path.size()), body);
        } else if (path.size() >= 6 && path.get(0).equals("video") && path.get(1).equals("site") && path.get(3).equals("device")) {
            video(exchange, method, path.get(2), path.get(4), path.subList(5, path.size()), query);
        } else if (path.size() >= 4 && path.get(0).equals("site")) {
            timeline(exchange, method, path.get(1), path.subList(2, path.size()), query, body, accessToken);
        } else {
            throw new Failure(404, "error.not_found");
        }
    }

    // TOKENS

    private synchronized JSONObject token(JSONObject params) throws JSONException {
        String grant = params.optString("grant_type");
        if (grant.equals("password")) {
            JSONObject account = mData.getJSONObject("account");
            if (!account.getString("username").equalsIgnoreCase(params.optString("username"))
                    || !account.getString("password").equals(params.optString("password"))) {
                throw new Failure(400, "error.invalid_grant");
            }
        } else if (grant.equals("refresh_token")) {
            String refreshToken = params.optString("refresh_token");
            String oldAccess = null;
            for (Map.Entry<String, String> entry : mRefreshOfAccess.entrySet()) {
                if (entry.getValue().equals(refreshToken)) {
                    oldAccess = entry.getKey();
                }
            }
            if (oldAccess == null) {
                throw new Failure(400, "error.invalid_grant");
            }
            // a refresh token is used once
            mRefreshOfAccess.remove(oldAccess);
            mAccessExpiry.remove(oldAccess);
        } else {
            throw new Failure(400, "error.unsupported_grant_type");
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        keep(access, refresh);
        return new JSONObject()
                .put("access_token", access)
                .put("refresh_token", refresh)
                .put("expires_in", mTokenLifetimeS)
                .put("token_type", "bearer")
                .put("scope", "api.full");
    }

    private synchronized void keep(String access, String refresh) {
        mRefreshOfAccess.put(access, refresh);
        mAccessExpiry.put(access, System.currentTimeMillis() + mTokenLifetimeS * 1000L);
    }

    private synchronized boolean isValidAccessToken(String token) {
        Long expiry = token == null ? null : mAccessExpiry.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private synchronized JSONObject tokenInfo(String accessToken) throws JSONException {
        long expiry = mAccessExpiry.get(accessToken);
        return new JSONObject()
                .put("token", accessToken)
                .put("userName", mData.getJSONObject("account").getString("username"))
                .put("scope", "api.full")
                .put("expiresIn", (expiry - System.currentTimeMillis()) / 1000)
                .put("expiresAt", expiry / 1000);
    }

    // USER AND SITES

    private synchronized JSONObject user() throws JSONException {
        return new JSONObject(mData.getJSONObject("user").toString()).put("sites", mData.getJSONArray("sites"));
    }

    private JSONObject siteOf(String siteId) throws JSONException {
        JSONArray sites = mData.getJSONArray("sites");
        for (int i = 0; i < sites.length(); i++) {
            if (sites.getJSONObject(i).getString("site_id").equals(siteId)) {
                return sites.getJSONObject(i);
            }
        }
        throw new Failure(404, "error.site.not_found");
    }

    private JSONObject device(String deviceId) throws JSONException {
        for (JSONArray devices : mDevices.values()) {
            for (int i = 0; i < devices.length(); i++) {
                if (devices.getJSONObject(i).getString("device_id").equals(deviceId)) {
                    return devices.getJSONObject(i);
                }
            }
        }
        throw new Failure(404, "error.device.not_found");
    }

    private JSONObject device(String siteId, String deviceId) throws JSONException {
        JSONObject device = device(deviceId);
        if (!device.getString("site_id").equals(siteId)) {
            throw new Failure(404, "error.device.not_found");
        }
        return device;
    }

    /** /v3/site/{siteId}/... */
    private void site(HttpExchange exchange, String method, String siteId, List<String> rest, byte[] body)
            throws IOException, JSONException {
        String route = method + " " + String.join("/", rest);
        JSONObject answer;
        synchronized (this) {
            siteOf(siteId);
            if (route.equals("GET user")) {
                JSONObject user = mData.getJSONObject("user");
                JSONObject siteUser = new JSONObject()
                        .put("user_id", user.getString("user_id"))
                        .put("username", user.getString("username"))
                        .put("email", user.getString("username"))
                        .put("firstname", user.getString("firstname"))
                        .put("lastname", user.getString("lastname"))
                        .put("display_name", user.getString("display_name"))
                        .put("profiles", siteOf(siteId).getJSONArray("profiles"))
                        .put("invitation_status", "accepted");
                answer = new JSONObject().put("items", new JSONArray().put(siteUser));
            } else if (route.equals("GET device")) {
                answer = new JSONObject().put("items", mDevices.getOrDefault(siteId, new JSONArray()));
            } else if (route.equals("GET external-storage")) {
                JSONObject storage = mData.getJSONObject("external_storage").optJSONObject(siteId);
                if (storage == null) {
                    throw new Failure(404, "error.external_storage.not_configured_yet");
                }
                answer = storage;
            } else if (rest.size() == 2 && route.startsWith("PUT device/")) {
                answer = changeSettings(device(siteId, rest.get(1)), new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else if (rest.size() == 3 && route.startsWith("POST device/") && rest.get(2).equals("action")) {
                answer = action(device(siteId, rest.get(1)), new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("action"));
            } else {
                throw new Failure(404, "error.not_found");
            }
        }
        sendJson(exchange, 200, answer.toString());
    }

    /**
     * Body {"label", "settings": {"global": {...}}}: the changed settings are confirmed by "device.setting.change".
     */
    private JSONObject changeSettings(JSONObject device, JSONObject params) throws JSONException {
        if (params.has("label")) {
            device.put("label", params.getString("label"));
        }
        JSONObject changed = params.optJSONObject("settings") == null ? null : params.getJSONObject("settings").optJSONObject("global");
        if (changed != null) {
            JSONObject global = device.getJSONObject("settings").getJSONObject("global");
            JSONObject confirmation = event("device.setting.change", device);
            for (Iterator<String> keys = changed.keys(); keys.hasNext(); ) {
                String key = keys.next();
                global.put(key, changed.get(key));
                if (key.equals("sound_recording_enabled")) {
                    confirmation.put("sound_recording_enabled", changed.getBoolean(key) ? 1 : 0);
                } else if (key.equals("hdvideo_enabled")) {
                    confirmation.put("hd_video_enabled", changed.getBoolean(key));
                } else if (key.equals("video_mode")) {
                    confirmation.put("video_mode", changed.getString(key));
                }
            }
            confirm(confirmation);
        }
        return new JSONObject();
    }

    private JSONObject action(JSONObject device, String action) throws JSONException {
        JSONObject status = device.getJSONObject("status");
        switch (action) {
            case "stream_start":
                if (!isOnline(status) || !isShutterOpen(status)) {
                    throw new Failure(400, "error.device.unavailable");
                }
                if (device.optString("video_backend").equals("webrtc")) {
                    // the camera's WebRTC side does not run here: the session is opened and its signalling kept
                    return new JSONObject().put("items", new JSONArray().put(new JSONObject()
                            .put("payload", new JSONObject().put("session_id", UUID.randomUUID().toString()))));
                }
                String key = UUID.randomUUID().toString();
                mLiveStreams.put(key, device.getString("device_id"));
                confirm(event("video.stream.ready", device).put("stream_url", getBaseUrlOf() + "/media/live/" + key + ".flv"));
                return new JSONObject();
            case "stream_stop":
                mLiveStreams.values().removeIf(deviceId -> deviceId.equals(device.optString("device_id")));
                return new JSONObject();
            case "shutter_open":
            case "shutter_close":
                boolean open = action.equals("shutter_open");
                status.put(open ? "last_shutter_opened_at" : "last_shutter_closed_at", now());
                status.put("shutter_state", open ? "opened" : "closed");
                if (!open) {
                    mLiveStreams.values().removeIf(deviceId -> deviceId.equals(device.optString("device_id")));
                }
                confirm(event(open ? "camerastatus.shutter.open" : "camerastatus.shutter.close", device));
                return new JSONObject();
            case "light_on":
            case "light_off":
                status.put("lighting_state", action.equals("light_on"));
                confirm(event(action.equals("light_on") ? "camerastatus.lighting.on" : "camerastatus.lighting.off", device));
                return new JSONObject();
            case "measure_ambient_light":
                confirm(event("ambient.light.level", device).put("ambient_light_level", mData.getInt("ambient_light_level")));
                return new JSONObject();
            default:
                throw new Failure(400, "error.invalid_argument");
        }
    }

    private static boolean isOnline(JSONObject status) {
        String online = status.optString("last_online_at");
        String offline = status.optString("last_offline_at");
        return offline.isEmpty() || online.isEmpty() || online.compareTo(offline) >= 0;
    }

    private static boolean isShutterOpen(JSONObject status) {
        String opened = status.optString("last_shutter_opened_at");
        String closed = status.optString("last_shutter_closed_at");
        return (opened.isEmpty() && closed.isEmpty()) || (!opened.isEmpty() && opened.compareTo(closed) >= 0);
    }

    /** The time format of the device status dates. */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    // VIDEO (API host)

    /** /video/site/{siteId}/device/{deviceId}/... */
    private void video(HttpExchange exchange, String method, String siteId, String deviceId, List<String> rest,
                       Map<String, String> query) throws IOException, JSONException {
        String route = method + " " + String.join("/", rest);
        JSONObject device;
        synchronized (this) {
            device = device(siteId, deviceId);
        }
        if (route.equals("POST refresh-snapshot")) {
            // the camera takes a picture and tells where it can be fetched
            String key = UUID.randomUUID().toString();
            synchronized (this) {
                // The snapshot is a generated one-colour picture with a band as long as the device
                // label, not a picture taken by the camera as the camera API returns.
                mMedia.put(key, png(device.getString("label"), 0x466E96));
                confirm(event("snapshotready", device).put("snapshot_url", getBaseUrlOf() + "/media/snapshot/" + key + ".png"));
            }
            sendJson(exchange, 200, "{}");
        } else if (route.equals("GET video_export")) {
            long date = Long.parseLong(query.getOrDefault("date", "0"));
            long duration = Long.parseLong(query.getOrDefault("duration", "0"));
            if (date <= 0 || duration <= 0 || !isRecorded(deviceId, date, date + duration)) {
                throw new Failure(400, "error.video_export.no_record");
            }
            String key = UUID.randomUUID().toString();
            synchronized (this) {
                mMedia.put(key, clip(duration));
                confirm(event("videoexportready", device).put("export_download_url", getBaseUrlOf() + "/media/export/" + key + ".mp4"));
            }
            sendJson(exchange, 200, "{}");
        } else if (method.equals("GET") && rest.size() == 4 && rest.get(0).equals("timeline") && rest.get(1).equals("events")) {
            JSONObject event = timelineEvent(deviceId, rest.get(2));
            if (!event.getBoolean("has_media")) {
                throw new Failure(404, "error.media.not_found");
            }
            String format = rest.get(3);
            if (format.equals("video")) {
                paced(exchange, "video/mp4", event.getLong("end_at") - event.getLong("occurred_at"), () -> true);
            } else if (format.equals("sprite") || format.equals("gif")) {
                sendBytes(exchange, "image/png", png(event.getString("event"), 0x965A3C));
            } else {
                throw new Failure(404, "error.not_found");
            }
        } else {
            throw new Failure(404, "error.not_found");
        }
    }

    private synchronized JSONObject timelineEvent(String deviceId, String eventId) throws JSONException {
        for (JSONObject event : mEvents.getOrDefault(deviceId, new ArrayList<>())) {
            if (event.getString("camera_event_u_u_i_d").equals(eventId)) {
                return event;
            }
        }
        throw new Failure(404, "error.event.not_found");
    }

    /** Whether the camera recorded all of [start, end] (seconds), in a sequence or an event with media. */
    private synchronized boolean isRecorded(String deviceId, long start, long end) throws JSONException {
        for (JSONObject sequence : sequences(deviceId)) {
            if (sequence.getLong("start_time") <= start && end <= sequence.getLong("start_time") + sequence.getLong("duration")) {
                return true;
            }
        }
        for (JSONObject event : mEvents.getOrDefault(deviceId, new ArrayList<>())) {
            if (event.getBoolean("has_media") && event.getLong("occurred_at") <= end && start <= event.getLong("end_at")) {
                return true;
            }
        }
        return false;
    }

    /** The sequences with their length now: an ongoing recording lasts until now. */
    private synchronized List<JSONObject> sequences(String deviceId) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject sequence : mSequences.getOrDefault(deviceId, new ArrayList<>())) {
            JSONObject copy = new JSONObject(sequence.toString());
            if (copy.getLong("duration") < 0) {
                copy.put("duration", now - copy.getLong("start_time"));
            }
            list.add(copy);
        }
        return list;
    }

    // VIDEO (video host)

    /** /site/{siteId}/... */
    private void timeline(HttpExchange exchange, String method, String siteId, List<String> rest, Map<String, String> query,
                          byte[] body, String accessToken) throws IOException, JSONException {
        long start = Long.parseLong(query.getOrDefault("starttime", "0"));
        long end = Long.parseLong(query.getOrDefault("endtime", String.valueOf(Long.MAX_VALUE)));
        if (method.equals("GET") && rest.size() == 5 && rest.get(0).equals("device") && rest.get(2).equals("timeline") && rest.get(3).equals("events")) {
            // /site/{siteId}/device/{deviceId}/timeline/events/{all|security|diagnosis}
            String type = rest.get(4);
            JSONArray events = new JSONArray();
            synchronized (this) {
                device(siteId, rest.get(1));
                for (JSONObject event : mEvents.getOrDefault(rest.get(1), new ArrayList<>())) {
                    boolean security = event.getString("event").startsWith("alarm.");
                    boolean ofType = type.equals("all") || (type.equals("security") == security);
                    if (ofType && event.getLong("occurred_at") >= start && event.getLong("occurred_at") <= end) {
                        events.put(event);
                    }
                }
            }
            sendJson(exchange, 200, events.toString());
        } else if (method.equals("GET") && rest.size() == 2 && rest.get(0).equals("timeline")) {
            // /site/{siteId}/timeline/{deviceId}: the sequences that overlap the window
            JSONArray sequences = new JSONArray();
            synchronized (this) {
                device(siteId, rest.get(1));
                for (JSONObject sequence : sequences(rest.get(1))) {
                    long sequenceStart = sequence.getLong("start_time");
                    if (sequenceStart <= end && start <= sequenceStart + sequence.getLong("duration")) {
                        sequences.put(sequence);
                    }
                }
            }
            sendJson(exchange, 200, sequences.toString());
        } else if (method.equals("GET") && rest.size() == 5 && rest.get(0).equals("timeline") && rest.get(2).equals("sequence")) {
            sequenceMedia(exchange, siteId, rest.get(1), rest.get(3), rest.get(4), start, end, accessToken);
        } else if (method.equals("POST") && rest.size() == 3 && rest.get(0).equals("camera") && rest.get(2).equals("ptt")) {
            // /site/{siteId}/camera/{deviceId}/ptt: the multipart "file" is played by the camera
            String deviceId = rest.get(1);
            byte[] audio = multipartFile(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            synchronized (this) {
                if (!device(siteId, deviceId).optBoolean("push_to_talk_available")) {
                    throw new Failure(400, "error.device.push_to_talk_unavailable");
                }
                mPushToTalk.computeIfAbsent(deviceId, id -> new ArrayList<>()).add(audio);
            }
            sendJson(exchange, 200, "{}");
        } else {
            throw new Failure(404, "error.not_found");
        }
    }

    /**
     * .../sequence/{sequenceId}/master.m3u8?starttime&endtime: the HLS playlist of that part of the recording, one
     * segment every SEGMENT_S; .../sequence/{sequenceId}/{n}.ts: segment n, served at playback pace.
     */
    private void sequenceMedia(HttpExchange exchange, String siteId, String deviceId, String sequenceId, String file,
                               long start, long end, String accessToken) throws IOException, JSONException {
        JSONObject sequence = null;
        synchronized (this) {
            device(siteId, deviceId);
            for (JSONObject candidate : sequences(deviceId)) {
                if (candidate.getString("sequence_id").equals(sequenceId)) {
                    sequence = candidate;
                }
            }
        }
        if (sequence == null) {
            throw new Failure(404, "error.sequence.not_found");
        }
        if (file.equals("master.m3u8")) {
            long from = Math.max(start, sequence.getLong("start_time"));
            long to = Math.min(end, sequence.getLong("start_time") + sequence.getLong("duration"));
            if (to <= from) {
                throw new Failure(400, "error.sequence.out_of_range");
            }
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_S
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (long segment = 0; from + segment * SEGMENT_S < to; segment++) {
                long length = Math.min(SEGMENT_S, to - from - segment * SEGMENT_S);
                playlist.append("#EXTINF:").append(length).append(".0,\n")
                        .append(segment).append(".ts?access_token=").append(accessToken).append('\n');
            }
            playlist.append("#EXT-X-ENDLIST\n");
            sendBytes(exchange, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
        } else if (file.endsWith(".ts")) {
            paced(exchange, "video/mp2t", SEGMENT_S, () -> true);
        } else {
            throw new Failure(404, "error.not_found");
        }
    }

    /** /media/{snapshot|export|live}/{key}.{png|mp4|flv} */
    private void media(HttpExchange exchange, String kind, String file) throws IOException {
        String key = file.contains(".") ? file.substring(0, file.indexOf('.')) : file;
        if (kind.equals("live")) {
            synchronized (this) {
                if (!mLiveStreams.containsKey(key)) {
                    throw new Failure(404, "error.stream.not_found");
                }
            }
            // the stream goes on until stream_stop, a closed shutter or LIVE_MAX_S
            paced(exchange, "video/x-flv", LIVE_MAX_S, () -> {
                synchronized (this) {
                    return mLiveStreams.containsKey(key);
                }
            });
            return;
        }
        byte[] media;
        synchronized (this) {
            media = mMedia.get(key);
        }
        if (media == null) {
            throw new Failure(404, "error.not_found");
        }
        sendBytes(exchange, kind.equals("snapshot") ? "image/png" : "video/mp4", media);
    }

    // WEBSOCKET

    /** A camera API message about the device, with its id for the acknowledgement. */
    private synchronized JSONObject event(String key, JSONObject device) throws JSONException {
        return new JSONObject()
                .put("message_id", String.valueOf(++mMessageId))
                .put("key", key)
                .put("site_id", device.getString("site_id"))
                .put("device_id", device.getString("device_id"));
    }

    private void confirm(JSONObject message) {
        String text = message.toString();
        mConfirmations.schedule(() -> mWebSocket.broadcast(text), CONFIRMATION_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void onWebSocketText(String text) {
        synchronized (this) {
            try {
                JSONObject message = new JSONObject(text);
                if (message.optBoolean("ack")) {
                    mAcknowledged.add(message.optString("message_id"));
                    return;
                }
            } catch (JSONException e) {
                // not JSON: kept as it came
            }
            mReceived.add(text);
        }
    }

    // HTTP

    private String getBaseUrlOf() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private interface Alive {
        boolean get();
    }

    /** Media of this many seconds, sent at playback pace while alive (chunked, no length). */
    private static void paced(HttpExchange exchange, String contentType, long seconds, Alive alive) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, 0);
        // Every chunk repeats one byte value, so what is streamed is filler of the right pace and
        // length, not encoded video as the camera API serves.
        byte[] chunk = new byte[PACE_BYTES];
        Arrays.fill(chunk, (byte) 0x47);
        long until = System.currentTimeMillis() + seconds * 1000;
        try (OutputStream out = exchange.getResponseBody()) {
            while (System.currentTimeMillis() < until && alive.get()) {
                out.write(chunk);
                out.flush();
                Thread.sleep(PACE_MS);
            }
        } catch (InterruptedException e) {
            // the stand-in stops
            Thread.currentThread().interrupt();
        }
    }

    /** A video file of this many seconds (its bytes are not decoded by the app here). */
    private static byte[] clip(long seconds) {
        byte[] clip = new byte[(int) Math.min(seconds * 1024, 4 * 1024 * 1024)];
        Arrays.fill(clip, (byte) 0x47);
        return clip;
    }

    /** A 320x180 PNG picture of one colour with a light band of the caption's length, so two pictures differ. */
    private static byte[] png(String caption, int rgb) throws IOException {
        int width = 320;
        int height = 180;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                // filter type 0 (none) before each row
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    boolean band = y > 140 && (x / 8) < caption.length() && x % 8 < 5;
                    int color = band ? 0xFFFFFF : rgb;
                    deflater.write(color >> 16);
                    deflater.write((color >> 8) & 0xFF);
                    deflater.write(color & 0xFF);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        // 8 bits per sample, RGB, deflate, standard filters, no interlace
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        writeInt(png, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write((value >>> 16) & 0xFF);
        out.write((value >>> 8) & 0xFF);
        out.write(value & 0xFF);
    }

    /** The content of the part named "file" of a multipart/form-data body. */
    private static byte[] multipartFile(String contentType, byte[] body) {
        int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (boundaryAt < 0) {
            throw new Failure(400, "error.invalid_arguments");
        }
        byte[] boundary = ("--" + contentType.substring(boundaryAt + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String separator = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : text.split(separator)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"file\"")) {
                // the part ends with the CRLF that comes before the next boundary
                String content = part.substring(headersEnd + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        throw new Failure(400, "error.invalid_arguments");
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
