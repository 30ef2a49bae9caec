// Stand-in for the device cloud (which can't be had here): the one house it serves, held in memory, loaded from
// house.json on the class path. Every access holds the house's lock (synchronized on this object).
package com.lorvivik.standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class House {
    /** How far back the seeded sensor history goes, and its step. */
    static final long HISTORY_DAYS = 14;
    static final long HOUR = 3600_000L;

    final JSONObject file;
    final String login;
    final String password;
    final JSONObject endUser;
    final JSONObject gateway;
    final JSONObject location;
    String gatewayVersion;
    final List<JSONObject> devices = new ArrayList<>();
    final List<JSONObject> actionGroups = new ArrayList<>();
    final List<JSONObject> history = new ArrayList<>();
    /** The executions in progress (exec/current). */
    final List<JSONObject> current = new ArrayList<>();
    final List<JSONObject> scheduled = new ArrayList<>();
    final List<JSONObject> triggers = new ArrayList<>();
    final List<JSONObject> conditionGroups = new ArrayList<>();
    final List<JSONObject> calendarDays = new ArrayList<>();
    final List<JSONObject> calendarRules = new ArrayList<>();
    final List<JSONObject> userPreferences = new ArrayList<>();
    final List<JSONObject> notifications = new ArrayList<>();
    final List<JSONObject> notificationHistory = new ArrayList<>();
    final List<JSONObject> secrets = new ArrayList<>();
    final List<JSONObject> pushSubscriptions = new ArrayList<>();
    /** Devices a configurator can pair (a deleted device goes back there). */
    final List<JSONObject> notPaired = new ArrayList<>();
    /** Sensor state history: "deviceURL state" -> [{"value","date"}] in time order. */
    final Map<String, List<JSONObject>> stateHistory = new HashMap<>();

    /** The open sessions (their JSESSIONID). */
    final Set<String> sessions = new HashSet<>();
    /** Event listeners: id -> queued events; and the session each belongs to. */
    final Map<String, List<JSONObject>> listeners = new LinkedHashMap<>();
    final Map<String, String> listenerSessions = new HashMap<>();

    House(JSONObject file) throws JSONException {
        this.file = file;
        JSONObject user = file.getJSONObject("user");
        login = user.getString("login");
        password = user.getString("password");
        endUser = user.getJSONObject("endUser");
        gateway = file.getJSONObject("gateway");
        location = file.getJSONObject("location");
        gatewayVersion = file.getString("gatewayVersion");
        JSONArray list = file.getJSONArray("devices");
        for (int i = 0; i < list.length(); i++) {
            devices.add(completeDevice(list.getJSONObject(i)));
        }
        list = file.getJSONArray("notPaired");
        for (int i = 0; i < list.length(); i++) {
            notPaired.add(completeDevice(list.getJSONObject(i)));
        }
        addAll(actionGroups, file.getJSONArray("actionGroups"));
        addAll(history, file.getJSONArray("history"));
        addAll(userPreferences, file.getJSONArray("userPreferences"));
        addAll(notifications, file.getJSONArray("interactiveNotifications"));
        addAll(secrets, file.getJSONArray("secrets"));
        seedHistory(System.currentTimeMillis());
    }

    static House load() {
        try (InputStream in = House.class.getResourceAsStream("house.json")) {
            if (in == null) {
                throw new IllegalStateException("house.json is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new House(new JSONObject(out.toString(StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read house.json", e);
        }
    }

    private static void addAll(List<JSONObject> to, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            to.add(array.getJSONObject(i));
        }
    }

    /** The Device JSON of the protocol from the file's short form: defaults and the widget's definition added. */
    private JSONObject completeDevice(JSONObject device) throws JSONException {
        long created = 1700000000000L;
        if (!device.has("available")) device.put("available", true);
        if (!device.has("enabled")) device.put("enabled", true);
        if (!device.has("placeOID")) device.put("placeOID", gateway.getString("placeOID"));
        if (!device.has("creationTime")) device.put("creationTime", created);
        if (!device.has("lastUpdateTime")) device.put("lastUpdateTime", created);
        if (!device.has("attributes")) device.put("attributes", new JSONArray());
        if (!device.has("subsystemId")) device.put("subsystemId", 0);
        JSONObject definition = file.getJSONObject("definitions").getJSONObject(device.getString("widget"));
        JSONArray commands = new JSONArray();
        JSONObject commandParams = definition.getJSONObject("commands");
        for (Iterator<String> it = commandParams.keys(); it.hasNext(); ) {
            String name = it.next();
            commands.put(new JSONObject().put("commandName", name).put("nparams", commandParams.getInt(name)));
        }
        JSONObject values = definition.optJSONObject("values");
        JSONArray states = new JSONArray();
        JSONArray deviceStates = device.getJSONArray("states");
        for (int i = 0; i < deviceStates.length(); i++) {
            JSONObject state = deviceStates.getJSONObject(i);
            String name = state.getString("name");
            JSONArray stateValues = values == null ? null : values.optJSONArray(name);
            states.put(new JSONObject().put("qualifiedName", name)
                    .put("type", stateValues != null ? "DiscreteState" : "ContinuousState")
                    .put("values", stateValues != null ? stateValues : new JSONArray()));
        }
        device.put("definition", new JSONObject().put("commands", commands).put("states", states)
                .put("uiClass", device.getString("uiClass")).put("widgetName", device.getString("widget"))
                .put("type", device.getInt("type")));
        return device;
    }

    JSONObject device(String deviceUrl) {
        for (JSONObject device : devices) {
            if (device.optString("deviceURL").equals(deviceUrl)) {
                return device;
            }
        }
        return null;
    }

    static JSONObject state(JSONObject device, String name) {
        JSONArray states = device.optJSONArray("states");
        for (int i = 0; states != null && i < states.length(); i++) {
            JSONObject state = states.optJSONObject(i);
            if (state != null && name.equals(state.optString("name"))) {
                return state;
            }
        }
        return null;
    }

    /** The value of a device state as text, null when the device has no such state. */
    static String stateValue(JSONObject device, String name) {
        JSONObject state = state(device, name);
        return state == null || state.isNull("value") ? null : String.valueOf(state.opt("value"));
    }

    static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject item : list) {
            if (value.equals(item.optString(key, null))) {
                return item;
            }
        }
        return null;
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    /** Queues an event for every registered listener. */
    void event(String name, JSONObject fields) throws JSONException {
        JSONObject event = new JSONObject().put("name", name).put("timestamp", System.currentTimeMillis());
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String key = it.next();
            event.put(key, fields.get(key));
        }
        for (List<JSONObject> queue : listeners.values()) {
            queue.add(event);
        }
    }

    void event(String name, String key, Object value) throws JSONException {
        event(name, new JSONObject().put(key, value));
    }

    /** Adds one sample to the history of a device state. */
    void recordState(String deviceUrl, String stateName, Object value, long date) throws JSONException {
        stateHistory.computeIfAbsent(deviceUrl + " " + stateName, k -> new ArrayList<>())
                .add(new JSONObject().put("value", value).put("date", date));
    }

    /**
     * Seeds the last HISTORY_DAYS of the sensors' values, one sample an hour (a contact sensor: opened at 8:00 and
     * closed at 8:20 each day), from a fixed random seed, so that each start gives the same curves.
     */
    private void seedHistory(long now) throws JSONException {
        Random random = new Random(42);
        long start = (now / HOUR - HISTORY_DAYS * 24) * HOUR;
        for (JSONObject device : devices) {
            String url = device.optString("deviceURL");
            for (long t = start; t < now; t += HOUR) {
                double hourOfDay = (t / HOUR + 1) % 24;
                if (state(device, "core:TemperatureState") != null) {
                    double value = 19 + 3 * Math.sin((hourOfDay - 9) / 24 * 2 * Math.PI) + random.nextDouble() - 0.5;
                    recordState(url, "core:TemperatureState", Math.round(value * 10) / 10.0, t);
                }
                if (state(device, "core:LuminanceState") != null) {
                    double light = hourOfDay < 7 || hourOfDay > 20 ? 0 : Math.sin((hourOfDay - 7) / 13 * Math.PI);
                    recordState(url, "core:LuminanceState", (int) Math.round(light * 20000 * (0.7 + 0.3 * random.nextDouble())), t);
                }
                if (state(device, "core:ContactState") != null && hourOfDay == 8) {
                    recordState(url, "core:ContactState", "open", t);
                    recordState(url, "core:ContactState", "closed", t + 20 * 60_000L);
                }
            }
            JSONArray states = device.optJSONArray("states");
            for (int i = 0; device.optInt("type") == 2 && states != null && i < states.length(); i++) {
                JSONObject state = states.optJSONObject(i);
                recordState(url, state.optString("name"), state.opt("value"), now);
            }
        }
    }
}
