// Stand-in for the device cloud (which can't be had here): the HTTP server the device SDK (com.drarefen.epos) talks
// to, on 127.0.0.1 and a free port, serving at its root one house held in memory (house.json) by the rules of
// notes/epos-protocol.md. The app's start command and the tests start it and select start()'s URL as the server.
package com.lorvivik.standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CloudStandIn {
    private static CloudStandIn sRunning;

    private final HttpServer mServer;
    private final House mHouse;
    private final Executions mExecutions;
    private final Api mApi;

    /** A failed call: the HTTP status and the protocol's {"errorCode","error"} body. */
    static final class Failure extends RuntimeException {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private CloudStandIn() throws IOException {
        mHouse = House.load();
        mExecutions = new Executions(mHouse);
        mApi = new Api(mHouse, mExecutions);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts a stand-in with a fresh house (stopping the one running) and returns its base URL. */
    public static synchronized String start() {
        stop();
        try {
            sRunning = new CloudStandIn();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the device cloud stand-in", e);
        }
        return getBaseUrl();
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning.mExecutions.shutdown();
            sRunning = null;
        }
    }

    /** The base URL of the running stand-in, e.g. http://127.0.0.1:40123; null when stopped. */
    public static synchronized String getBaseUrl() {
        return sRunning == null ? null : "http://127.0.0.1:" + sRunning.mServer.getAddress().getPort();
    }

    /**
     * What happens in the house without the app: a sensor or a device reports a new state value (a window is
     * opened, the temperature rises). The change goes out as a DeviceStateChangedEvent and fires the triggers.
     */
    public static void setDeviceState(String deviceUrl, String stateName, Object value) {
        CloudStandIn running = sRunning;
        synchronized (running.mHouse) {
            try {
                running.mExecutions.reportState(deviceUrl, stateName, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A device stops (false) or starts again (true) answering the gateway, as one out of range or without power:
     * while silent, its commands fail with ACTUATORNOANSWER and change nothing.
     */
    public static void setDeviceAnswering(String deviceUrl, boolean answering) {
        CloudStandIn running = sRunning;
        synchronized (running.mHouse) {
            if (answering) {
                running.mHouse.silentDevices.remove(deviceUrl);
            } else {
                running.mHouse.silentDevices.add(deviceUrl);
            }
        }
    }

    /** What the house reports for a device's state now (its value as text), null when the device lacks it. */
    public static String getDeviceState(String deviceUrl, String stateName) {
        CloudStandIn running = sRunning;
        synchronized (running.mHouse) {
            JSONObject device = running.mHouse.device(deviceUrl);
            return device == null ? null : House.stateValue(device, stateName);
        }
    }

    /** The house's location as the app last set it (setup/location), a copy. */
    public static JSONObject getLocation() {
        CloudStandIn running = sRunning;
        synchronized (running.mHouse) {
            try {
                return new JSONObject(running.mHouse.location.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The setup's secrets (the assistant's PIN) as the app last saved them (setup/secrets), a copy. */
    public static JSONArray getSecrets() {
        CloudStandIn running = sRunning;
        synchronized (running.mHouse) {
            try {
                return new JSONArray(new JSONArray(running.mHouse.secrets).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The value of the user preference of that name as the app last saved it (userPreferences), null when none. */
    public static String getUserPreference(String name) {
        CloudStandIn running = sRunning;
        synchronized (running.mHouse) {
            JSONObject preference = House.find(running.mHouse.userPreferences, "name", name);
            return preference == null ? null : preference.optString("value", null);
        }
    }

    /** What the setup holds as the app last saved it, a copy: "actionGroups", "triggers", "calendarDays" or "calendarRules". */
    public static JSONArray getSaved(String list) {
        CloudStandIn running = sRunning;
        synchronized (running.mHouse) {
            House house = running.mHouse;
            List<JSONObject> saved = list.equals("actionGroups") ? house.actionGroups : list.equals("triggers") ? house.triggers
                    : list.equals("calendarDays") ? house.calendarDays : house.calendarRules;
            try {
                return new JSONArray(new JSONArray(saved).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A firmware update of this criticity level (BUG_FIX, DEVICES_CONTROL_ONLY, BLOCKING) becomes available; the app
     * reads the level with the setup (at its login).
     */
    public static void setGatewayUpdateStatus(String updateStatus, String criticityLevel) {
        CloudStandIn running = sRunning;
        synchronized (running.mHouse) {
            try {
                running.mHouse.gateway.put("updateCriticityLevel", criticityLevel);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        setGatewayUpdateStatus(updateStatus);
    }

    /** A firmware update becomes available for the gateway (its updateStatus, e.g. READY_TO_BE_UPDATED_BY_SERVER). */
    public static void setGatewayUpdateStatus(String updateStatus) {
        CloudStandIn running = sRunning;
        synchronized (running.mHouse) {
            try {
                running.mHouse.gateway.put("updateStatus", updateStatus).put("upToDate", "UP_TO_DATE".equals(updateStatus));
                running.mHouse.event("GatewayUpdateEvent", new JSONObject()
                        .put("gatewayId", running.mHouse.gateway.getString("gatewayId")).put("updateStatus", updateStatus));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The house's gateway is of another model (its subType: the window app refuses 12). */
    public static void setGatewaySubType(int subType) {
        CloudStandIn running = sRunning;
        synchronized (running.mHouse) {
            try {
                running.mHouse.gateway.put("subType", subType);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Ends every session, as the cloud does when sessions expire: the next call gets 401. */
    public static void expireSessions() {
        CloudStandIn running = sRunning;
        synchronized (running.mHouse) {
            running.mHouse.sessions.clear();
            running.mHouse.listeners.clear();
            running.mHouse.listenerSessions.clear();
        }
    }

    /**
     * The user links her Lorvivik Protect account and adds the cameras of its sites (the add-device steps, another
     * phone's): the setup keeps the account's token (config/lorvivikprotect/token) and holds the cameras.
     */
    public static void linkLorvivikProtect() {
        CloudStandIn running = sRunning;
        synchronized (running.mHouse) {
            try {
                JSONObject account = running.mHouse.file.getJSONObject("partnerAccounts").getJSONObject("lorvivikprotect");
                Configurators.handle(running.mHouse, "POST", Arrays.asList("config", "lorvivikprotect", "token"), account.toString());
                JSONArray sites = account.getJSONArray("sites");
                for (int i = 0; i < sites.length(); i++) {
                    Configurators.handle(running.mHouse, "POST", Arrays.asList("config", "lorvivikprotect", "sites",
                            sites.getJSONObject(i).getString("siteId"), "discoverDevices"), "");
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        String session = null;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> path = segments(exchange.getRequestURI().getRawPath());
            String method = exchange.getRequestMethod();
            synchronized (mHouse) {
                if (path.equals(List.of("login")) && method.equals("POST")) {
                    session = mApi.login(body);
                    answer = new JSONObject().put("success", true).put("version", mHouse.file.getString("serverVersion"));
                } else {
                    String token = cookie(exchange, "JSESSIONID");
                    if (token == null || !mHouse.sessions.contains(token)) {
                        throw new Failure(401, "RESOURCE_ACCESS_DENIED", "Not authenticated");
                    }
                    answer = mApi.handle(method, path, body, token);
                }
            }
        } catch (Failure failure) {
            status = failure.status;
            answer = error(failure.code, failure.getMessage());
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = error("UNSPECIFIED_ERROR", String.valueOf(e.getMessage()));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (session != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("errorCode", code).put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The decoded path segments: a device URL travels URL-encoded in one segment. */
    private static List<String> segments(String rawPath) {
        List<String> segments = new ArrayList<>();
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
            }
        }
        return segments;
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    String[] nameValue = pair.trim().split("=", 2);
                    if (nameValue.length == 2 && nameValue[0].equals(name)) {
                        return nameValue[1];
                    }
                }
            }
        }
        return null;
    }
}
