// Stand-in for the device cloud (which can't be had here): what runs in the house: executions of commands on the
// devices' states, their events and history, the if-then triggers, condition group evaluation, delayed and
// calendar runs of action groups, and the gateway's firmware update. Callers hold the house's lock; the timer's
// tasks take it.
package com.lorvivik.standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class Executions {
    /** How long an execution runs (it is in exec/current meanwhile) before its commands change the states. */
    static final long EXECUTION_MS = 1000;
    /** The time between two steps of a gateway update (down, boot, alive, up to date, synchronized). */
    static final long UPDATE_STEP_MS = 1000;

    private final House mHouse;
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "cloud-stand-in-timer");
        thread.setDaemon(true);
        return thread;
    });
    /** The timers of the running executions, by execution id. */
    private final Map<String, ScheduledFuture<?>> mRunning = new HashMap<>();
    /** The timers of the delayed action groups, by trigger id. */
    private final Map<String, ScheduledFuture<?>> mDelayed = new HashMap<>();
    private boolean mUpdating;
    final Calendars calendars;

    interface Task {
        void run() throws JSONException;
    }

    Executions(House house) {
        mHouse = house;
        calendars = new Calendars(house, this);
        calendars.start();
    }

    void shutdown() {
        mTimer.shutdownNow();
    }

    /** Runs [task] under the house's lock after [delayMs]. */
    ScheduledFuture<?> later(long delayMs, Task task) {
        return mTimer.schedule(locked(task), Math.max(0, delayMs), TimeUnit.MILLISECONDS);
    }

    void every(long periodMs, long firstDelayMs, Task task) {
        mTimer.scheduleAtFixedRate(locked(task), firstDelayMs, periodMs, TimeUnit.MILLISECONDS);
    }

    /** The task under the house's lock; a failure is printed (and does not stop a periodic task). */
    private Runnable locked(Task task) {
        return () -> {
            synchronized (mHouse) {
                try {
                    task.run();
                } catch (JSONException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Starts [actions] as one execution and returns its id: ExecutionRegisteredEvent, ExecutionStateChangedEvent
     * IN_PROGRESS; it is in exec/current for EXECUTION_MS, then finishes (see finish) unless cancelled.
     */
    String run(String label, JSONArray actions, String subType, String actionGroupOid) throws JSONException {
        String execId = House.newId();
        long start = System.currentTimeMillis();
        String type = subType.equals("TIME_TRIGGER") ? "Delayed execution" : "Immediate execution";
        JSONObject execution = new JSONObject().put("id", execId).put("owner", mHouse.login).put("state", "IN_PROGRESS")
                .put("executionType", type).put("executionSubType", subType).put("startTime", start)
                .put("actionGroup", new JSONObject().put("label", label).put("actions", actions));
        if (actionGroupOid != null) {
            execution.put("actionGroupOID", actionGroupOid);
        }
        mHouse.current.add(execution);
        mHouse.event("ExecutionRegisteredEvent", new JSONObject().put("execId", execId).put("label", label)
                .put("actions", actions).put("owner", mHouse.login).put("type", type).put("subType", subType));
        mHouse.event("ExecutionStateChangedEvent", new JSONObject().put("execId", execId)
                .put("oldState", "TRANSMITTED").put("newState", "IN_PROGRESS"));
        mRunning.put(execId, later(EXECUTION_MS, () -> finish(execution)));
        return execId;
    }

    /**
     * Ends an execution: each command changes its device's states (DeviceStateChangedEvent per device and
     * command); then the execution ends COMPLETED, or FAILED naming each command that could not run (unknown
     * device, a command not in the device's definition, a device that does not answer, a bad parameter), goes to
     * the history and fires the triggers its changes made true.
     */
    private void finish(JSONObject execution) throws JSONException {
        if (!mHouse.current.remove(execution)) {
            return;
        }
        mRunning.remove(execution.getString("id"));
        JSONArray actions = execution.getJSONObject("actionGroup").getJSONArray("actions");
        JSONArray commands = new JSONArray();
        JSONArray failed = new JSONArray();
        List<JSONObject> fired = new ArrayList<>();
        long ringingMs = 0;
        int rank = 0;
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            String deviceUrl = action.optString("deviceURL");
            JSONObject device = mHouse.device(deviceUrl);
            JSONArray deviceCommands = action.optJSONArray("commands");
            for (int j = 0; deviceCommands != null && j < deviceCommands.length(); j++, rank++) {
                JSONObject command = deviceCommands.getJSONObject(j);
                String name = command.optString("name");
                JSONArray parameters = command.optJSONArray("parameters");
                if (parameters == null) {
                    parameters = new JSONArray();
                }
                String failure = null;
                if (device == null) {
                    failure = "UNKNOWN_DEVICE";
                } else if (!hasCommand(device, name)) {
                    failure = "UNKNOWN_COMMAND";
                } else if (mHouse.silentDevices.contains(deviceUrl)) {
                    failure = "ACTUATORNOANSWER";
                } else {
                    try {
                        Commands.Effect effect = Commands.run(device, name, parameters);
                        changeStates(device, effect.states, fired);
                        if (effect.later != null) {
                            Map<String, Object> later = effect.later;
                            later(effect.laterMs, () -> {
                                List<JSONObject> laterFired = new ArrayList<>();
                                if (mHouse.device(deviceUrl) == device) {
                                    changeStates(device, later, laterFired);
                                }
                                fire(laterFired);
                            });
                        }
                        if (name.equals("ringWithSingleSimpleSequence")) {
                            ringingMs = Math.max(ringingMs, effect.laterMs);
                        }
                        if (name.equals("update") && device.optString("widget").equals("Pod")) {
                            updateGateway();
                        }
                    } catch (Commands.CommandFailure e) {
                        failure = e.failureType;
                    }
                }
                commands.put(command(deviceUrl, name, parameters, rank, failure));
                if (failure != null) {
                    failed.put(failedCommand(deviceUrl, name, rank, failure));
                }
            }
        }
        if (ringingMs > 0) {
            // a siren rings as long as its command runs: the execution stays in exec/current until the ring ends
            mHouse.current.add(execution);
            mRunning.put(execution.getString("id"), later(ringingMs, () -> {
                if (mHouse.current.remove(execution)) {
                    mRunning.remove(execution.getString("id"));
                    end(execution, commands, failed);
                }
            }));
        } else {
            end(execution, commands, failed);
        }
        fire(fired);
    }

    /** Cancels a running execution: it ends FAILED (CANCELLED) and no command runs. False when it is not running. */
    boolean cancel(String execId) throws JSONException {
        JSONObject execution = House.find(mHouse.current, "id", execId);
        if (execution == null) {
            return false;
        }
        mHouse.current.remove(execution);
        mRunning.remove(execId).cancel(false);
        JSONArray actions = execution.getJSONObject("actionGroup").getJSONArray("actions");
        JSONArray commands = new JSONArray();
        JSONArray failed = new JSONArray();
        int rank = 0;
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            JSONArray deviceCommands = action.optJSONArray("commands");
            for (int j = 0; deviceCommands != null && j < deviceCommands.length(); j++, rank++) {
                JSONObject command = deviceCommands.getJSONObject(j);
                String deviceUrl = action.optString("deviceURL");
                String name = command.optString("name");
                commands.put(command(deviceUrl, name, command.optJSONArray("parameters"), rank, "CANCELLED"));
                failed.put(failedCommand(deviceUrl, name, rank, "CANCELLED"));
            }
        }
        end(execution, commands, failed);
        return true;
    }

    /** Cancels every running execution. */
    void cancelAll() throws JSONException {
        for (JSONObject execution : new ArrayList<>(mHouse.current)) {
            cancel(execution.getString("id"));
        }
    }

    private static JSONObject command(String deviceUrl, String name, JSONArray parameters, int rank, String failure)
            throws JSONException {
        return new JSONObject().put("deviceURL", deviceUrl).put("command", name)
                .put("parameters", parameters == null ? new JSONArray() : parameters).put("rank", rank)
                .put("dynamic", false).put("state", failure == null ? "COMPLETED" : "FAILED")
                .put("failureType", failure == null ? "NO_FAILURE" : failure);
    }

    private static JSONObject failedCommand(String deviceUrl, String name, int rank, String failure) throws JSONException {
        return new JSONObject().put("deviceURL", deviceUrl).put("command", name).put("failureType", failure)
                .put("rank", rank);
    }

    /** The execution's last ExecutionStateChangedEvent, and its record in the history (newest first). */
    private void end(JSONObject execution, JSONArray commands, JSONArray failed) throws JSONException {
        String execId = execution.getString("id");
        String state = failed.length() == 0 ? "COMPLETED" : "FAILED";
        String failureType = failed.length() == 0 ? "NO_FAILURE" : failed.getJSONObject(0).getString("failureType");
        mHouse.event("ExecutionStateChangedEvent", new JSONObject().put("execId", execId)
                .put("oldState", "IN_PROGRESS").put("newState", state).put("failureType", failureType)
                .put("failedCommands", failed));
        JSONObject record = new JSONObject().put("id", execId)
                .put("label", execution.getJSONObject("actionGroup").optString("label"))
                .put("type", execution.getString("executionType")).put("subType", execution.getString("executionSubType"))
                .put("state", state).put("failureType", failureType).put("owner", mHouse.login)
                .put("startTime", execution.getLong("startTime")).put("endTime", System.currentTimeMillis())
                .put("commands", commands);
        if (execution.has("actionGroupOID")) {
            record.put("actionGroupOID", execution.getString("actionGroupOID"));
        }
        mHouse.history.add(0, record);
    }

    String runActionGroup(JSONObject actionGroup, String subType) throws JSONException {
        return run(actionGroup.optString("label"), actionGroup.optJSONArray("actions") == null ? new JSONArray()
                : actionGroup.getJSONArray("actions"), subType, actionGroup.optString("oid", null));
    }

    private static boolean hasCommand(JSONObject device, String name) {
        JSONArray commands = device.optJSONObject("definition").optJSONArray("commands");
        for (int i = 0; i < commands.length(); i++) {
            if (name.equals(commands.optJSONObject(i).optString("commandName"))) {
                return true;
            }
        }
        return false;
    }

    /** A state reported by the house itself (CloudStandIn.setDeviceState). */
    void reportState(String deviceUrl, String stateName, Object value) throws JSONException {
        JSONObject device = mHouse.device(deviceUrl);
        if (device == null) {
            throw new IllegalArgumentException("no device " + deviceUrl);
        }
        List<JSONObject> fired = new ArrayList<>();
        changeStates(device, Map.of(stateName, value), fired);
        fire(fired);
    }

    /**
     * Sets the states' values (adding a state the device lacks), records them in the history, queues one
     * DeviceStateChangedEvent with the states whose value changed, and adds to [fired] the triggers this change
     * makes true.
     */
    private void changeStates(JSONObject device, Map<String, Object> values, List<JSONObject> fired) throws JSONException {
        long now = System.currentTimeMillis();
        String deviceUrl = device.getString("deviceURL");
        JSONArray changed = new JSONArray();
        Map<String, String> old = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            JSONObject state = House.state(device, name);
            if (state == null) {
                state = new JSONObject().put("name", name).put("type", typeOf(value));
                device.getJSONArray("states").put(state);
            }
            String before = House.stateValue(device, name);
            if (String.valueOf(value).equals(before)) {
                continue;
            }
            old.put(name, before);
            state.put("value", value);
            changed.put(new JSONObject(state.toString()));
            mHouse.recordState(deviceUrl, name, value, now);
        }
        if (changed.length() > 0) {
            device.put("lastUpdateTime", now);
            mHouse.event("DeviceStateChangedEvent", new JSONObject().put("deviceURL", deviceUrl)
                    .put("deviceStates", changed));
            firedTriggers(device, old, fired);
        }
    }

    private static int typeOf(Object value) {
        if (value instanceof Integer || value instanceof Long) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Boolean) return 6;
        if (value instanceof JSONArray) return 10;
        if (value instanceof JSONObject) return 11;
        return 3;
    }

    // ---- if-then triggers

    /**
     * The active or scheduled (active within their intervals) triggers on this device whose condition the change
     * made true (it was false before), within one of their intervals, while the gateway's TRIGGERS_SENSORS function
     * is on.
     */
    private void firedTriggers(JSONObject device, Map<String, String> old, List<JSONObject> fired) {
        if (!Api.hasFunction(mHouse.gateway, "TRIGGERS_SENSORS")) {
            return;
        }
        for (JSONObject trigger : mHouse.triggers) {
            JSONObject condition = trigger.optJSONObject("conditionBlock");
            if (condition == null || "inactive".equalsIgnoreCase(trigger.optString("mode", "active"))) {
                continue;
            }
            String stateName = condition.optString("stateName");
            String deviceUrl = device.optString("deviceURL");
            if (!(deviceUrl.equals(condition.optString("deviceUrl")) || strings(condition.opt("deviceUrls")).contains(deviceUrl))
                    || !old.containsKey(stateName)) {
                continue;
            }
            List<String> values = strings(condition.opt("values"));
            String operator = condition.optString("operator");
            if (!matches(old.get(stateName), operator, values)
                    && matches(House.stateValue(device, stateName), operator, values)
                    && calendars.inIntervals(trigger.optJSONArray("intervals"))) {
                fired.add(trigger);
            }
        }
    }

    /** The effects of the fired triggers: their action groups run; a dashboard alert becomes a notification. */
    private void fire(List<JSONObject> triggers) throws JSONException {
        for (JSONObject trigger : triggers) {
            JSONArray effects = trigger.optJSONArray("effects");
            for (int i = 0; effects != null && i < effects.length(); i++) {
                JSONObject effect = effects.getJSONObject(i);
                JSONObject group = effect.optJSONObject("actionGroup");
                if (group != null) {
                    run(group.optString("label", trigger.optString("label")), group.optJSONArray("actions") == null
                            ? new JSONArray() : group.getJSONArray("actions"), "SETUP_TRIGGER", group.optString("oid", null));
                }
                if (strings(effect.opt("notificationTypes")).contains("DASHBOARD")) {
                    JSONObject notification = new JSONObject().put("oid", House.newId())
                            .put("subject", trigger.optString("label")).put("text", trigger.optString("label"))
                            .put("date", System.currentTimeMillis()).put("status", "PENDING")
                            .put("triggerOID", trigger.optString("oid"));
                    mHouse.notifications.add(notification);
                    mHouse.event("InteractiveNotificationEvent", "oid", notification.getString("oid"));
                }
            }
        }
    }

    // ---- condition groups

    /**
     * Evaluates a condition group against the devices' current states. A condition names a device (deviceURL) or
     * the controllable names of the devices it covers (controllableNames); each covered device must have the state
     * and its value must satisfy the operator. Answer: YES; NO with the invalidatingDevices; FAILED with the
     * failedDevices (unknown, unavailable or without the state).
     */
    JSONObject evaluate(JSONObject conditionGroup) throws JSONException {
        Set<String> failed = new LinkedHashSet<>();
        Set<String> invalidating = new LinkedHashSet<>();
        JSONArray conditions = conditionGroup.optJSONArray("conditions");
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            String stateName = condition.optString("stateName");
            String operator = condition.optString("operator");
            List<String> values = strings(condition.opt("value"));
            List<JSONObject> devices = new ArrayList<>();
            String deviceUrl = condition.optString("deviceURL", null);
            if (deviceUrl != null) {
                JSONObject device = mHouse.device(deviceUrl);
                if (device == null) {
                    failed.add(deviceUrl);
                } else {
                    devices.add(device);
                }
            }
            List<String> controllables = strings(condition.opt("controllableNames"));
            for (JSONObject device : mHouse.devices) {
                if (controllables.contains(device.optString("controllableName"))) {
                    devices.add(device);
                }
            }
            for (JSONObject device : devices) {
                String url = device.getString("deviceURL");
                String value = House.stateValue(device, stateName);
                if (!device.optBoolean("available", true) || "unavailable".equals(House.stateValue(device, "core:StatusState"))
                        || value == null) {
                    failed.add(url);
                } else if (!matches(value, operator, values)) {
                    invalidating.add(url);
                }
            }
        }
        String status = !failed.isEmpty() ? "FAILED" : !invalidating.isEmpty() ? "NO" : "YES";
        return new JSONObject().put("evaluationStatus", status).put("failedDevices", new JSONArray(failed))
                .put("invalidatingDevices", new JSONArray(invalidating));
    }

    /** Whether a state value satisfies operator + values (EQUAL(S): one of them; the comparisons: the first). */
    static boolean matches(String actual, String operator, List<String> values) {
        if (actual == null || values.isEmpty()) {
            return false;
        }
        switch (operator.toUpperCase()) {
            case "EQUAL":
            case "EQUALS":
                return values.stream().anyMatch(v -> same(actual, v));
            case "NOT_EQUAL":
            case "NOT_EQUALS":
            case "NOTEQUAL":
            case "DIFFERENT":
                return values.stream().noneMatch(v -> same(actual, v));
            case "GREATER_THAN":
                return compare(actual, values.get(0)) > 0;
            case "GREATER_OR_EQUAL":
                return compare(actual, values.get(0)) >= 0;
            case "LOWER_THAN":
                return compare(actual, values.get(0)) < 0;
            case "LOWER_OR_EQUAL":
                return compare(actual, values.get(0)) <= 0;
            default:
                return false;
        }
    }

    private static boolean same(String a, String b) {
        try {
            return Double.parseDouble(a) == Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return a.equals(b);
        }
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** A JSON value (an array, or one value) as a list of texts. */
    static List<String> strings(Object value) {
        List<String> strings = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                strings.add(String.valueOf(array.opt(i)));
            }
        } else if (value != null && value != JSONObject.NULL) {
            strings.add(String.valueOf(value));
        }
        return strings;
    }

    // ---- delayed action groups

    /** Runs the action group at [time] (ms; now or past: at once). Returns the trigger id. */
    String schedule(JSONObject actionGroup, long time) throws JSONException {
        String triggerId = House.newId();
        JSONObject scheduled = new JSONObject().put("id", triggerId).put("triggerId", triggerId)
                .put("label", actionGroup.optString("label")).put("actionGroupOID", actionGroup.getString("oid"))
                .put("executionType", "Delayed execution").put("executionSubType", "TIME_TRIGGER").put("time", time);
        mHouse.scheduled.add(scheduled);
        mHouse.event("DelayedTriggerSetEvent", "triggerID", triggerId);
        mDelayed.put(triggerId, later(time - System.currentTimeMillis(), () -> {
            if (mHouse.scheduled.remove(scheduled)) {
                mDelayed.remove(triggerId);
                // the delayed trigger is no longer pending: the app drops it from its list
                mHouse.event("DelayedTriggerCancelledEvent", "triggerID", triggerId);
                JSONObject group = House.find(mHouse.actionGroups, "oid", scheduled.getString("actionGroupOID"));
                run(scheduled.getString("label"), group == null ? new JSONArray() : group.getJSONArray("actions"),
                        "TIME_TRIGGER", scheduled.getString("actionGroupOID"));
            }
        }));
        return triggerId;
    }

    boolean cancelSchedule(String triggerId) throws JSONException {
        JSONObject scheduled = House.find(mHouse.scheduled, "triggerId", triggerId);
        if (scheduled == null) {
            return false;
        }
        mHouse.scheduled.remove(scheduled);
        mDelayed.remove(triggerId).cancel(false);
        mHouse.event("DelayedTriggerCancelledEvent", "triggerID", triggerId);
        return true;
    }

    // ---- gateway update

    /**
     * The gateway installs its next firmware: GatewayUpdateEvent UPDATING at once, then one step every
     * UPDATE_STEP_MS: GatewayDownEvent, GatewayBootEvent + GatewaySynchronizationStartedEvent, GatewayAliveEvent,
     * GatewayUpdateEvent UP_TO_DATE (the new version), GatewaySynchronizationEndedEvent.
     */
    void updateGateway() throws JSONException {
        if (mUpdating) {
            return;
        }
        mUpdating = true;
        JSONObject gateway = mHouse.gateway;
        String gatewayId = gateway.getString("gatewayId");
        gateway.put("updateStatus", "UPDATING");
        mHouse.event("GatewayUpdateEvent", new JSONObject().put("gatewayId", gatewayId).put("updateStatus", "UPDATING"));
        later(UPDATE_STEP_MS, () -> {
            gateway.put("alive", false);
            mHouse.event("GatewayDownEvent", "gatewayId", gatewayId);
        });
        later(2 * UPDATE_STEP_MS, () -> {
            gateway.put("alive", true).put("syncInProgress", true);
            mHouse.event("GatewayBootEvent", "gatewayId", gatewayId);
            mHouse.event("GatewaySynchronizationStartedEvent", "gatewayId", gatewayId);
        });
        later(3 * UPDATE_STEP_MS, () -> mHouse.event("GatewayAliveEvent", "gatewayId", gatewayId));
        later(4 * UPDATE_STEP_MS, () -> {
            mHouse.gatewayVersion = mHouse.file.getString("gatewayNextVersion");
            gateway.put("updateStatus", "UP_TO_DATE").put("upToDate", true);
            mHouse.event("GatewayUpdateEvent", new JSONObject().put("gatewayId", gatewayId).put("updateStatus", "UP_TO_DATE"));
        });
        later(5 * UPDATE_STEP_MS, () -> {
            gateway.put("syncInProgress", false);
            mUpdating = false;
            mHouse.event("GatewaySynchronizationEndedEvent", "gatewayId", gatewayId);
        });
    }
}
