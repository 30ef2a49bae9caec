// Stand-in for the device cloud (which can't be had here): the paths of notes/epos-protocol.md, each answered from
// and applied to the house. Called with the house's lock held.
package com.lorvivik.standin.cloud;

import com.lorvivik.standin.cloud.CloudStandIn.Failure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Api {
    private final House mHouse;
    private final Executions mExecutions;

    Api(House house, Executions executions) {
        mHouse = house;
        mExecutions = executions;
    }

    /** POST login, form userId=..&userPassword=..: a new session (its JSESSIONID), or 401. */
    String login(String form) {
        String userId = null;
        String password = null;
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            String value = nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
            if (nameValue[0].equals("userId")) {
                userId = value;
            } else if (nameValue[0].equals("userPassword")) {
                password = value;
            }
        }
        if (userId == null || !userId.equalsIgnoreCase(mHouse.login) || !mHouse.password.equals(password)) {
            throw new Failure(401, "AUTHENTICATION_ERROR", "Bad credentials");
        }
        String session = House.newId().replace("-", "");
        mHouse.sessions.add(session);
        return session;
    }

    Object handle(String method, List<String> path, String body, String session) throws JSONException {
        String first = path.isEmpty() ? "" : path.get(0);
        switch (first) {
            case "logout":
                endSession(session);
                return new JSONObject().put("logout", true);
            case "events":
                return events(method, path, session);
            case "enduser":
                return endUser(method, path, body);
            case "setup":
                return setup(method, path, body);
            case "actionGroups":
                return actionGroups(method, path, body);
            case "exec":
                return exec(method, path, body);
            case "history":
                if (path.equals(List.of("history", "executions"))) {
                    return new JSONArray(mHouse.history);
                }
                break;
            case "userPreferences":
                return userPreferences(method, path, body);
            case "interactiveNotifications":
                return notifications(method, path);
            case "partnerOffers":
                return mHouse.file.getJSONArray("partnerOffers");
            case "config":
                return Configurators.handle(mHouse, method, path, body);
            default:
                break;
        }
        throw unknown(method, path);
    }

    static Failure unknown(String method, List<String> path) {
        return new Failure(404, "UNKNOWN_PATH", "No " + method + " " + String.join("/", path));
    }

    static Failure notFound(String what, String id) {
        return new Failure(404, "UNKNOWN_OBJECT", "No " + what + " " + id);
    }

    private void endSession(String session) {
        mHouse.sessions.remove(session);
        mHouse.listenerSessions.entrySet().removeIf(entry -> {
            if (entry.getValue().equals(session)) {
                mHouse.listeners.remove(entry.getKey());
                return true;
            }
            return false;
        });
    }

    // ---- events: one queue per listener

    private Object events(String method, List<String> path, String session) throws JSONException {
        if (path.size() == 2 && path.get(1).equals("register")) {
            String id = House.newId();
            mHouse.listeners.put(id, new ArrayList<>());
            mHouse.listenerSessions.put(id, session);
            return new JSONObject().put("id", id);
        }
        if (path.size() == 3) {
            List<JSONObject> queue = mHouse.listeners.get(path.get(1));
            if (queue == null) {
                throw new Failure(400, "UNSPECIFIED_ERROR", "No registered event listener");
            }
            if (path.get(2).equals("fetch")) {
                JSONArray events = new JSONArray(queue);
                queue.clear();
                return events;
            }
        }
        throw unknown(method, path);
    }

    // ---- the account

    private Object endUser(String method, List<String> path, String body) throws JSONException {
        if (path.size() == 2 && path.get(1).equals("mainAccount")) {
            if (method.equals("PUT")) {
                merge(mHouse.endUser, new JSONObject(body));
                return new JSONObject();
            }
            return mHouse.endUser;
        }
        if (path.size() >= 3 && path.get(1).equals("pushSubscriptions")) {
            if (path.size() == 3 && method.equals("DELETE")) {
                JSONObject subscription = House.find(mHouse.pushSubscriptions, "oid", path.get(2));
                if (subscription == null) {
                    throw notFound("push subscription", path.get(2));
                }
                mHouse.pushSubscriptions.remove(subscription);
                return new JSONObject();
            }
            if (path.size() == 4) {
                String appName = path.get(2);
                String provider = path.get(3);
                if (method.equals("POST")) {
                    return subscribe(appName, provider, new JSONObject(body));
                }
                JSONArray subscriptions = new JSONArray();
                for (JSONObject subscription : mHouse.pushSubscriptions) {
                    if (appName.equals(subscription.optString("appName")) && provider.equals(subscription.optString("provider"))) {
                        subscriptions.put(subscription);
                    }
                }
                return subscriptions;
            }
        }
        throw unknown(method, path);
    }

    /** Stores the phone's subscription (a phone subscribing again, same udid, replaces its old one). */
    private JSONObject subscribe(String appName, String provider, JSONObject subscription) throws JSONException {
        JSONObject old = null;
        for (JSONObject existing : mHouse.pushSubscriptions) {
            if (appName.equals(existing.optString("appName")) && provider.equals(existing.optString("provider"))
                    && existing.optString("udid").equals(subscription.optString("udid"))) {
                old = existing;
            }
        }
        if (old != null) {
            mHouse.pushSubscriptions.remove(old);
        }
        subscription.put("oid", old != null ? old.getString("oid") : House.newId())
                .put("appName", appName).put("provider", provider)
                .put("createdTime", System.currentTimeMillis());
        if (!subscription.has("fcmDevice")) {
            subscription.put("fcmDevice", provider.endsWith("FCM"));
        }
        mHouse.pushSubscriptions.add(subscription);
        return subscription;
    }

    // ---- setup/...

    private Object setup(String method, List<String> path, String body) throws JSONException {
        if (path.size() == 1) {
            return new JSONObject().put("gateways", new JSONArray().put(mHouse.gateway))
                    .put("devices", new JSONArray(mHouse.devices)).put("location", mHouse.location)
                    .put("oid", mHouse.file.getString("setupOID"));
        }
        String what = path.get(1);
        switch (what) {
            case "gateways":
                return gateways(method, path, body);
            case "devices":
                return devices(method, path, body);
            case "location":
                if (method.equals("PUT")) {
                    merge(mHouse.location, new JSONObject(body));
                    return new JSONObject();
                }
                return mHouse.location;
            case "triggers":
                return triggers(method, path, body);
            case "conditionGroups":
                return conditionGroups(method, path, body);
            case "calendar":
                return calendar(method, path, body);
            case "options":
                return mHouse.file.getJSONArray("setupOptions");
            case "quotas":
                return mHouse.file.getJSONArray("setupQuotas");
            case "dawnTime":
                return new JSONObject().put("time", mExecutions.calendars.todayAt("dawn"));
            case "duskTime":
                return new JSONObject().put("time", mExecutions.calendars.todayAt("dusk"));
            case "secrets":
                return secrets(method, path, body);
            case "thirdPartyModels":
                return thirdPartyModels(method, path);
            default:
                throw unknown(method, path);
        }
    }

    static boolean hasFunction(JSONObject gateway, String function) {
        return Arrays.asList(gateway.optString("functions").split(",")).contains(function);
    }

    /** Adds or removes a function of the gateway (with its flag) and tells it with GatewayFunctionChangedEvent. */
    private void setFunction(String function, String flag, boolean on) throws JSONException {
        JSONObject gateway = mHouse.gateway;
        Set<String> functions = new LinkedHashSet<>(Arrays.asList(gateway.optString("functions").split(",")));
        functions.remove("");
        if (on) {
            functions.add(function);
        } else {
            functions.remove(function);
        }
        gateway.put("functions", String.join(",", functions)).put(flag, on);
        mHouse.event("GatewayFunctionChangedEvent", new JSONObject().put("gatewayId", gateway.getString("gatewayId"))
                .put("functions", gateway.getString("functions")));
    }

    private Object gateways(String method, List<String> path, String body) throws JSONException {
        if (path.size() == 2) {
            return new JSONArray().put(mHouse.gateway);
        }
        String gatewayId = path.get(2);
        boolean ours = gatewayId.equals(mHouse.gateway.getString("gatewayId"));
        if (path.size() == 3 && method.equals("DELETE")) {
            // the gateway leaves the setup with its devices
            for (JSONObject device : new ArrayList<>(mHouse.devices)) {
                if (gatewayOf(device.getString("deviceURL")).equals(gatewayId)) {
                    removeDevice(device);
                }
            }
            if (ours) {
                mHouse.gateway.put("alive", false);
            }
            return new JSONObject();
        }
        if (!ours) {
            throw notFound("gateway", gatewayId);
        }
        if (path.size() == 4 && path.get(3).equals("version")) {
            return new JSONObject().put("result", mHouse.gatewayVersion);
        }
        if (path.size() == 4 && path.get(3).equals("update") && method.equals("POST")) {
            mExecutions.updateGateway();
            return new JSONObject();
        }
        if (path.size() == 5 && method.equals("PUT") && path.get(3).equals("weekPlanning")) {
            setFunction("SCENARIO_AUTO_LAUNCHING", "weekPlanningActivated", Boolean.parseBoolean(path.get(4)));
            return new JSONObject();
        }
        if (path.size() == 5 && method.equals("PUT") && path.get(3).equals("sensorTriggers")) {
            setFunction("TRIGGERS_SENSORS", "sensorTriggersActivated", Boolean.parseBoolean(path.get(4)));
            return new JSONObject();
        }
        if (path.size() == 5 && method.equals("DELETE") && path.get(3).equals("sensors")) {
            String deviceUrl = path.get(4);
            removeDevice(device(deviceUrl));
            // the triggers whose condition is the sensor go with it
            for (JSONObject trigger : new ArrayList<>(mHouse.triggers)) {
                JSONObject condition = trigger.optJSONObject("conditionBlock");
                if (condition != null && (deviceUrl.equals(condition.optString("deviceUrl"))
                        || deviceUrl.equals(condition.optString("deviceUrl1"))
                        || Executions.strings(condition.opt("deviceUrls")).contains(deviceUrl))) {
                    mHouse.triggers.remove(trigger);
                    event("SetupTrigger", "Deleted", "triggerOID", trigger.getString("oid"));
                }
            }
            return new JSONObject();
        }
        throw unknown(method, path);
    }

    /** The gateway id of a device URL <protocol>://<gatewayId>/<address>. */
    static String gatewayOf(String deviceUrl) {
        String rest = deviceUrl.substring(deviceUrl.indexOf("://") + 3);
        return rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
    }

    private JSONObject device(String deviceUrl) {
        JSONObject device = mHouse.device(deviceUrl);
        if (device == null) {
            throw notFound("device", deviceUrl);
        }
        return device;
    }

    /** A device leaves the setup (it can be paired again). */
    private void removeDevice(JSONObject device) throws JSONException {
        mHouse.devices.remove(device);
        mHouse.notPaired.add(device);
        mHouse.event("DeviceRemovedEvent", "deviceURL", device.getString("deviceURL"));
    }

    private Object devices(String method, List<String> path, String body) throws JSONException {
        if (path.size() == 2) {
            return new JSONArray(mHouse.devices);
        }
        JSONObject device = device(path.get(2));
        if (path.size() == 3) {
            if (method.equals("DELETE")) {
                removeDevice(device);
                return new JSONObject();
            }
            return device;
        }
        String what = path.get(3);
        if (path.size() == 4 && method.equals("PUT")
                && (what.equals("label") || what.equals("controllableName") || what.equals("metadata"))) {
            // stored as given: the app compares metadata texts exactly
            device.put(what, new JSONObject(body).get(what)).put("lastUpdateTime", System.currentTimeMillis());
            mHouse.event("DeviceUpdatedEvent", "deviceURL", device.getString("deviceURL"));
            return new JSONObject();
        }
        if (path.size() == 4 && what.equals("alternativeControllables")) {
            // the controllables of the device's family: the list of its uiClass that holds its own controllable
            JSONArray alternatives = mHouse.file.getJSONObject("alternativeControllables").optJSONArray(device.getString("uiClass"));
            return alternatives != null && alternatives.toString().contains(JSONObject.quote(device.getString("controllableName")))
                    ? alternatives : new JSONArray();
        }
        if (path.size() == 4 && what.equals("states")) {
            return device.getJSONArray("states");
        }
        if (path.size() == 8 && what.equals("states") && path.get(5).equals("history")) {
            long from = Long.parseLong(path.get(6));
            long to = Long.parseLong(path.get(7));
            JSONArray values = new JSONArray();
            for (JSONObject value : mHouse.stateHistory.getOrDefault(device.getString("deviceURL") + " " + path.get(4), List.of())) {
                long date = value.getLong("date");
                if (date >= from && date <= to) {
                    values.put(value);
                }
            }
            return values;
        }
        throw unknown(method, path);
    }

    // ---- stored lists: create (oid added), read, replace, delete, each with its events

    /**
     * The CRUD of a list of objects with an oid: GET all / one, POST (answers the stored object), PUT at the list
     * (the body's oid) or at the oid, DELETE at the oid. [eventPrefix] e.g. "ActionGroup" queues
     * ActionGroupCreatedEvent {<idField>} ...; null: no events.
     */
    private Object crud(String method, List<String> path, int depth, String body, List<JSONObject> list,
                        String what, String eventPrefix, String idField) throws JSONException {
        String oid = path.size() > depth ? path.get(depth) : null;
        switch (method) {
            case "POST": {
                JSONObject item = new JSONObject(body);
                long now = System.currentTimeMillis();
                item.put("oid", House.newId());
                if (!item.has("creationTime") || item.optLong("creationTime") == 0) {
                    item.put("creationTime", now);
                }
                item.put("lastUpdateTime", now);
                list.add(item);
                event(eventPrefix, "Created", idField, item.getString("oid"));
                return item;
            }
            case "PUT": {
                JSONObject item = new JSONObject(body);
                if (oid == null) {
                    oid = item.optString("oid");
                }
                JSONObject old = House.find(list, "oid", oid);
                if (old == null) {
                    throw notFound(what, oid);
                }
                item.put("oid", oid).put("creationTime", old.opt("creationTime"))
                        .put("lastUpdateTime", System.currentTimeMillis());
                list.set(list.indexOf(old), item);
                event(eventPrefix, "Updated", idField, oid);
                return item;
            }
            case "DELETE": {
                JSONObject old = oid == null ? null : House.find(list, "oid", oid);
                if (old == null) {
                    throw notFound(what, oid);
                }
                list.remove(old);
                event(eventPrefix, "Deleted", idField, oid);
                return new JSONObject();
            }
            default:
                if (oid == null) {
                    return new JSONArray(list);
                }
                JSONObject item = House.find(list, "oid", oid);
                if (item == null) {
                    throw notFound(what, oid);
                }
                return item;
        }
    }

    private void event(String prefix, String change, String idField, String oid) throws JSONException {
        if (prefix != null) {
            mHouse.event(prefix + change + "Event", idField, oid);
        }
    }

    private Object actionGroups(String method, List<String> path, String body) throws JSONException {
        if (path.size() <= 2) {
            return crud(method, path, 1, body, mHouse.actionGroups, "action group", "ActionGroup", "actionGroupOID");
        }
        throw unknown(method, path);
    }

    private Object triggers(String method, List<String> path, String body) throws JSONException {
        if (path.size() == 5 && path.get(3).equals("mode") && method.equals("PUT")) {
            JSONObject trigger = House.find(mHouse.triggers, "oid", path.get(2));
            if (trigger == null) {
                throw notFound("trigger", path.get(2));
            }
            trigger.put("mode", path.get(4));
            mHouse.event("SetupTriggerUpdatedEvent", "triggerOID", path.get(2));
            return new JSONObject();
        }
        if (path.size() <= 3) {
            return crud(method, path, 2, body, mHouse.triggers, "trigger", "SetupTrigger", "triggerOID");
        }
        throw unknown(method, path);
    }

    private Object conditionGroups(String method, List<String> path, String body) throws JSONException {
        if (path.size() == 4 && path.get(3).equals("evaluate")) {
            JSONObject group = House.find(mHouse.conditionGroups, "oid", path.get(2));
            if (group == null) {
                throw notFound("condition group", path.get(2));
            }
            return mExecutions.evaluate(group);
        }
        if (path.size() <= 3) {
            return crud(method, path, 2, body, mHouse.conditionGroups, "condition group", "ConditionGroup", "conditionGroupOID");
        }
        throw unknown(method, path);
    }

    /**
     * setup/calendar/days[/{oid}] and setup/calendar/rules[/{oid}] (a rule is stored wrapped in its kind,
     * {"weeklyCalendarRule":{..}}, the oid inside), setup/calendar/ruleSet (POST/PUT an array of rules) and
     * setup/calendar/ruleSet/_delete (POST an array of oids).
     */
    private Object calendar(String method, List<String> path, String body) throws JSONException {
        String what = path.size() > 2 ? path.get(2) : "";
        if (what.equals("days") && path.size() <= 4) {
            Object answer = crud(method, path, 3, body, mHouse.calendarDays, "calendar day", null, null);
            return method.equals("PUT") ? new JSONObject() : answer;
        }
        if (what.equals("rules") && path.size() <= 4) {
            if (method.equals("GET")) {
                return path.size() == 3 ? new JSONArray(mHouse.calendarRules) : rule(path.get(3));
            }
            if (method.equals("DELETE")) {
                deleteRule(path.get(3));
                return new JSONObject();
            }
            return new JSONObject().put("oid", saveRule(new JSONObject(body), method.equals("POST")));
        }
        if (what.equals("ruleSet") && path.size() == 3) {
            JSONArray rules = new JSONArray(body);
            JSONArray oids = new JSONArray();
            for (int i = 0; i < rules.length(); i++) {
                oids.put(saveRule(rules.getJSONObject(i), method.equals("POST")));
            }
            return oids;
        }
        if (what.equals("ruleSet") && path.size() == 4 && path.get(3).equals("_delete")) {
            JSONArray oids = new JSONArray(body);
            for (int i = 0; i < oids.length(); i++) {
                deleteRule(oids.getString(i));
            }
            return new JSONObject();
        }
        throw unknown(method, path);
    }

    private JSONObject rule(String oid) {
        for (JSONObject rule : mHouse.calendarRules) {
            if (oid.equals(Calendars.inner(rule).optString("oid"))) {
                return rule;
            }
        }
        throw notFound("calendar rule", oid);
    }

    /** Creates (a new oid) or replaces (the oid inside) a rule; returns its oid. */
    private String saveRule(JSONObject rule, boolean create) throws JSONException {
        JSONObject inner = Calendars.inner(rule);
        if (create) {
            String oid = House.newId();
            inner.put("oid", oid);
            mHouse.calendarRules.add(rule);
            mHouse.event("CalendarRuleCreatedEvent", "calendarRuleOID", oid);
            return oid;
        }
        String oid = inner.optString("oid");
        mHouse.calendarRules.set(mHouse.calendarRules.indexOf(rule(oid)), rule);
        mHouse.event("CalendarRuleUpdatedEvent", "calendarRuleOID", oid);
        return oid;
    }

    private void deleteRule(String oid) throws JSONException {
        mHouse.calendarRules.remove(rule(oid));
        mHouse.event("CalendarRuleDeletedEvent", "calendarRuleOID", oid);
    }

    private Object secrets(String method, List<String> path, String body) throws JSONException {
        if (path.size() <= 3) {
            return crud(method, path, 2, body, mHouse.secrets, "secret", null, null);
        }
        throw unknown(method, path);
    }

    /**
     * setup/thirdPartyModels: the services (voice assistants) activated on the setup; .../{label}/securityStatus
     * {"status":"OK"|"LOCKED"}; POST .../{label}/unlock.
     */
    private Object thirdPartyModels(String method, List<String> path) throws JSONException {
        JSONArray models = mHouse.file.getJSONArray("thirdPartyModels");
        if (path.size() == 2) {
            return models;
        }
        JSONObject model = null;
        for (int i = 0; i < models.length(); i++) {
            if (models.getJSONObject(i).getString("modelLabel").equals(path.get(2))) {
                model = models.getJSONObject(i);
            }
        }
        if (model == null) {
            throw notFound("third-party model", path.get(2));
        }
        if (path.size() == 4 && path.get(3).equals("securityStatus")) {
            return new JSONObject().put("status", model.getString("securityStatus"));
        }
        if (path.size() == 4 && path.get(3).equals("unlock") && method.equals("POST")) {
            model.put("securityStatus", "OK");
            return new JSONObject();
        }
        throw unknown(method, path);
    }

    // ---- exec/...

    private Object exec(String method, List<String> path, String body) throws JSONException {
        int size = path.size();
        String second = size > 1 ? path.get(1) : "";
        if (size == 2 && second.equals("apply") && method.equals("POST")) {
            JSONObject execution = new JSONObject(body);
            String execId = mExecutions.run(execution.optString("label"), execution.getJSONArray("actions"),
                    "MANUAL_CONTROL", null);
            return new JSONObject().put("execId", execId);
        }
        if (second.equals("current")) {
            if (size == 2 && method.equals("GET")) {
                return new JSONArray(mHouse.current);
            }
            if (size == 3 && method.equals("DELETE") && path.get(2).equals("setup")) {
                mExecutions.cancelAll();
                return new JSONObject();
            }
            if (size == 4 && method.equals("DELETE") && path.get(2).equals("setup")) {
                // an execution that has ended already: nothing to cancel
                mExecutions.cancel(path.get(3));
                return new JSONObject();
            }
        }
        if (second.equals("schedule")) {
            if (size == 2) {
                return new JSONArray(mHouse.scheduled);
            }
            if (size == 4 && path.get(2).equals("delayed")) {
                JSONObject scheduled = House.find(mHouse.scheduled, "triggerId", path.get(3));
                if (scheduled == null) {
                    throw notFound("delayed trigger", path.get(3));
                }
                if (method.equals("DELETE")) {
                    mExecutions.cancelSchedule(path.get(3));
                    return new JSONObject();
                }
                return scheduled;
            }
            if (size == 4 && method.equals("POST")) {
                String triggerId = mExecutions.schedule(actionGroup(path.get(2)), Long.parseLong(path.get(3)));
                return new JSONObject().put("triggerId", triggerId);
            }
            if (size == 3 && method.equals("DELETE")) {
                if (!mExecutions.cancelSchedule(path.get(2))) {
                    throw notFound("delayed trigger", path.get(2));
                }
                return new JSONObject();
            }
        }
        if (size == 2 && method.equals("POST")) {
            return new JSONObject().put("execId", mExecutions.runActionGroup(actionGroup(second), "MANUAL_CONTROL"));
        }
        throw unknown(method, path);
    }

    private JSONObject actionGroup(String oid) {
        JSONObject group = House.find(mHouse.actionGroups, "oid", oid);
        if (group == null) {
            throw notFound("action group", oid);
        }
        return group;
    }

    // ---- user preferences, notifications

    private Object userPreferences(String method, List<String> path, String body) throws JSONException {
        if (path.size() == 1 && method.equals("POST")) {
            JSONObject given = new JSONObject(body);
            JSONObject preference = new JSONObject().put("oid", House.newId()).put("name", given.getString("name"))
                    .put("value", given.opt("value"));
            mHouse.userPreferences.add(preference);
            return preference;
        }
        if (path.size() == 1) {
            return new JSONArray(mHouse.userPreferences);
        }
        JSONObject preference = House.find(mHouse.userPreferences, "oid", path.get(1));
        if (preference == null) {
            throw notFound("user preference", path.get(1));
        }
        if (path.size() == 2 && method.equals("PUT")) {
            preference.put("value", new JSONObject(body).opt("value"));
        } else if (path.size() == 2 && method.equals("DELETE")) {
            mHouse.userPreferences.remove(preference);
            return new JSONObject();
        }
        return preference;
    }

    private Object notifications(String method, List<String> path) throws JSONException {
        if (path.size() == 1) {
            return new JSONArray(mHouse.notifications);
        }
        if (path.size() == 2 && path.get(1).equals("history")) {
            return new JSONArray(mHouse.notificationHistory);
        }
        if (path.size() == 3 && path.get(2).equals("complete") && method.equals("PUT")) {
            JSONObject notification = House.find(mHouse.notifications, "oid", path.get(1));
            if (notification == null) {
                throw notFound("interactive notification", path.get(1));
            }
            mHouse.notifications.remove(notification);
            mHouse.notificationHistory.add(0, notification.put("status", "COMPLETED"));
            return new JSONObject();
        }
        throw unknown(method, path);
    }

    /** Copies the fields of [from] into [into]. */
    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
    }
}
