// Stand-in for the device cloud (which can't be had here): the house's clock: the calendar (week planning) that runs
// the calendar days' timed action groups, the trigger intervals, dawn and dusk, all in the house's time zone.
package com.lorvivik.standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Calendars {
    private static final String[] KINDS = {"weeklyCalendarRule", "specificDayCalendarRule", "dailyCalendarRule"};
    private static final int DATE_INFINITE = -1;

    private final House mHouse;
    private final Executions mExecutions;

    Calendars(House house, Executions executions) {
        mHouse = house;
        mExecutions = executions;
    }

    /** Checks the calendar at the start of every minute. */
    void start() {
        long minute = 60_000;
        mExecutions.every(minute, minute - System.currentTimeMillis() % minute, () -> runMinute(now()));
    }

    ZonedDateTime now() {
        return ZonedDateTime.now(ZoneId.of(mHouse.location.optString("timezone", "UTC")));
    }

    /** Today's dawn or dusk ("dawn"/"dusk" of house.json, hh:mm) in ms. */
    long todayAt(String key) {
        LocalTime time = LocalTime.parse(mHouse.file.optString(key));
        return now().with(time).truncatedTo(ChronoUnit.MINUTES).toInstant().toEpochMilli();
    }

    private int minuteOfDay(String key) {
        LocalTime time = LocalTime.parse(mHouse.file.optString(key));
        return time.getHour() * 60 + time.getMinute();
    }

    /** The bit of a day in a day mask: Monday 1, Tuesday 2 .. Sunday 64. */
    static int dayBit(DayOfWeek day) {
        return 1 << (day.getValue() - 1);
    }

    /** Whether now is inside one of a trigger's intervals [{"weekHours":{"start","stop","dayMask"}}] (none: always). */
    boolean inIntervals(JSONArray intervals) {
        if (intervals == null || intervals.length() == 0) {
            return true;
        }
        ZonedDateTime now = now();
        int minute = now.getHour() * 60 + now.getMinute();
        for (int i = 0; i < intervals.length(); i++) {
            JSONObject hours = intervals.optJSONObject(i) == null ? null : intervals.optJSONObject(i).optJSONObject("weekHours");
            if (hours != null && (hours.optInt("dayMask") & dayBit(now.getDayOfWeek())) != 0
                    && minute >= hours.optInt("start") && minute <= hours.optInt("stop")) {
                return true;
            }
        }
        return false;
    }

    /**
     * With week planning on (gateway function SCENARIO_AUTO_LAUNCHING), the rules that apply today, by priority
     * (highest first; a final rule ends the list), run the timed actions of their calendar day that fall on this
     * minute: TIME at hours:minutes, DAWN/DUSK at dawn/dusk plus the offset (minutes).
     */
    void runMinute(ZonedDateTime now) throws JSONException {
        if (!Api.hasFunction(mHouse.gateway, "SCENARIO_AUTO_LAUNCHING")) {
            return;
        }
        int minute = now.getHour() * 60 + now.getMinute();
        List<JSONObject> rules = new ArrayList<>();
        for (JSONObject wrapped : mHouse.calendarRules) {
            JSONObject rule = inner(wrapped);
            if (rule != null && applies(String.valueOf(kind(wrapped)), rule, now.toLocalDate())) {
                rules.add(rule);
            }
        }
        rules.sort(Comparator.comparingInt((JSONObject rule) -> rule.optInt("priority")).reversed());
        for (JSONObject rule : rules) {
            JSONObject day = House.find(mHouse.calendarDays, "oid", rule.optString("calendarDayOid"));
            JSONArray actions = day == null ? null : day.optJSONArray("actions");
            for (int i = 0; actions != null && i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                String type = action.optString("type", "TIME").toUpperCase();
                int at = type.equals("DAWN") ? minuteOfDay("dawn") + action.optInt("dawnOffset")
                        : type.equals("DUSK") ? minuteOfDay("dusk") + action.optInt("duskOffset")
                        : action.optInt("hours") * 60 + action.optInt("minutes");
                JSONObject group = action.optJSONObject("actionGroup");
                if (action.optBoolean("enabled", true) && at == minute && group != null) {
                    if (group.optJSONArray("actions") == null && group.has("oid")) {
                        group = House.find(mHouse.actionGroups, "oid", group.getString("oid"));
                    }
                    if (group != null) {
                        mExecutions.runActionGroup(group, "TIME_TRIGGER");
                    }
                }
            }
            if (rule.optBoolean("finalRule")) {
                break;
            }
        }
    }

    private static boolean applies(String kind, JSONObject rule, LocalDate today) {
        LocalDate start = date(rule, "start");
        LocalDate end = date(rule, "end");
        switch (kind) {
            case "specificDayCalendarRule":
                return today.equals(start);
            case "dailyCalendarRule":
                return (start == null || !today.isBefore(start)) && (end == null || !today.isAfter(end));
            default:
                long weeks = start == null ? 0 : ChronoUnit.WEEKS.between(start, today);
                int period = Math.max(1, rule.optInt("period", 1));
                return (start == null || !today.isBefore(start)) && (end == null || !today.isAfter(end))
                        && weeks % period == 0 && (rule.optInt("dayMask") & dayBit(today.getDayOfWeek())) != 0;
        }
    }

    /** The rule's start or end date (fields <prefix>Day, <prefix>Month 1-12, <prefix>Year); null: none/infinite. */
    private static LocalDate date(JSONObject rule, String prefix) {
        int day = rule.optInt(prefix + "Day", DATE_INFINITE);
        int month = rule.optInt(prefix + "Month", DATE_INFINITE);
        int year = rule.optInt(prefix + "Year", DATE_INFINITE);
        if (day <= 0 || month <= 0 || year <= 0) {
            return null;
        }
        return LocalDate.of(year, month, day);
    }

    /** The kind a stored rule is wrapped in (weeklyCalendarRule...), or null for a rule given unwrapped. */
    static String kind(JSONObject wrapped) {
        for (String kind : KINDS) {
            if (wrapped.optJSONObject(kind) != null) {
                return kind;
            }
        }
        return null;
    }

    /** The rule's own object: inside its kind's key, or the stored object itself. */
    static JSONObject inner(JSONObject wrapped) {
        String kind = kind(wrapped);
        return kind == null ? wrapped : wrapped.optJSONObject(kind);
    }
}
