/*
 * Holds two lists, calendar rules and calendar days, and keeps each rule's local day pointing at
 * the CalendarDay whose oid it names. loadCalendarDays and loadInitData can run in either order,
 * because whichever runs second finishes the linking. Writes go through saveRule, which sends a
 * rule that has a day only after the create or update request for that day succeeds. The lists are
 * never edited in place: each change builds a copy and swaps the field, so a list a caller got
 * earlier stays a stable snapshot. Poll events refetch created or updated rules and drop deleted
 * ones, then tell the listeners.
 */
package com.drarefen.epos.manager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.CalendarRuleManagerListener;
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable;
import com.drarefen.epos.models.CalendarDay;
import com.drarefen.epos.models.CalendarRule;
import com.drarefen.epos.models.CalendarRuleSpecificDay;
import com.drarefen.epos.models.CalendarRuleWeekly;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.parsers.JSONCalendarRuleParser;
import com.drarefen.epos.provider.calendar.CalendarRequestOnline;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The rules of the setup's calendar (which day profile applies on which dates) and the day profiles they use: loaded
 * at init, changed on the server through CalendarRequestOnline, kept up to date by the CalendarRule events. Each rule
 * gets its day as its local calendar day. A rule given with a local day has the day created (or updated) first.
 * Listeners are called on the main thread.
 */
public class CalendarRuleManager extends ListenedManager<CalendarRuleManagerListener> {
    private static final String TAG = CalendarRuleManager.class.getSimpleName();
    private static CalendarRuleManager sInstance;

    /**
     * Rules of every kind (weekly, specific-day, daily). Each change replaces the whole list
     * rather than editing it.
     */
    private List<CalendarRule> mRules = new ArrayList<>();
    /**
     * Day profiles, which rules are linked to through their calendar day oid. putDay replaces an
     * entry with the same oid by appending the new one at the end.
     */
    private List<CalendarDay> mDays = new ArrayList<>();

    public static synchronized CalendarRuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new CalendarRuleManager();
        }
        return sInstance;
    }

    private CalendarRuleManager() {
    }

    @Override
    public void clear() {
        super.clear();
        // New lists are assigned rather than cleared, so lists handed out by getAllRules before
        // the clear keep their contents.
        mRules = new ArrayList<>();
        mDays = new ArrayList<>();
    }

    /** Called by InitManager with the answer of setup/calendar/days. */
    public void loadCalendarDays(String json) throws JSONException {
        List<CalendarDay> days = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            days.add(new CalendarDay(array.getJSONObject(i)));
        }
        mDays = days;
        // Relinks rules that were parsed before the days arrived. Rules parsed later are linked
        // inside parseRules.
        for (CalendarRule rule : mRules) {
            linkDay(rule);
        }
    }

    /** Called by InitManager with the answer of setup/calendar/rules. */
    public void loadInitData(String json) throws JSONException {
        mRules = parseRules(json);
    }

    private List<CalendarRule> parseRules(String json) throws JSONException {
        List<CalendarRule> rules = new ArrayList<>();
        JSONCalendarRuleParser parser = new JSONCalendarRuleParser();
        // The parser reads bytes, so the string is encoded as UTF-8. A false result is turned into
        // a JSONException, so callers handle it like a bad JSON answer.
        if (!parser.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)))) {
            throw new JSONException("not calendar rules: " + json);
        }
        // The result holds all weekly rules first, then specific-day rules, then daily rules.
        rules.addAll(parser.getParsedCalendarWeeklyRule());
        rules.addAll(parser.getParsedCalendarSpecificDayRule());
        rules.addAll(parser.getParsedCalendarDailyRule());
        for (CalendarRule rule : rules) {
            linkDay(rule);
        }
        return rules;
    }

    private void linkDay(CalendarRule rule) {
        // The loop does not stop at the first match, so with duplicate oids in mDays the last
        // matching day wins. A rule whose day oid matches nothing keeps its previous local day.
        for (CalendarDay day : mDays) {
            if (day.getOid() != null && day.getOid().equals(rule.getCalendarDayOid())) {
                rule.setLocalCalendarDay(day);
            }
        }
    }

    public List<CalendarRule> getAllRules() {
        return mRules;
    }

    public List<CalendarRuleWeekly> getAllCalendarRuleWeekly() {
        List<CalendarRuleWeekly> weekly = new ArrayList<>();
        for (CalendarRule rule : mRules) {
            if (rule instanceof CalendarRuleWeekly) {
                weekly.add((CalendarRuleWeekly) rule);
            }
        }
        return weekly;
    }

    public CalendarRule getCalendarRuleByOID(String oid) {
        for (CalendarRule rule : mRules) {
            // A null oid matches no rule, so a rule not yet saved cannot be found here. The first
            // rule with the oid is returned.
            if (rule.getOid() != null && rule.getOid().equals(oid)) {
                return rule;
            }
        }
        return null;
    }

    public CalendarRuleWeekly getCalendarRuleWeeklyByOID(String oid) {
        CalendarRule rule = getCalendarRuleByOID(oid);
        // Returns null both when the oid is unknown and when the rule is of another kind.
        return rule instanceof CalendarRuleWeekly ? (CalendarRuleWeekly) rule : null;
    }

    /** Gives the rule a priority above every rule of the calendar. */
    public void setHighestPriorityForRule(CalendarRuleWeekly rule) {
        // Starts at 0, so with no rules, or only rules of priority 0 or below, the result is 1.
        // For example, priorities 3, 7 and 5 give 8. Only the given object changes; nothing is
        // sent until a create or update method is called.
        int highest = 0;
        for (CalendarRule other : mRules) {
            highest = Math.max(highest, other.getPriority());
        }
        rule.setPriority(highest + 1);
    }

    /** Creates the rule on the server; listeners hear of it with its CalendarRuleCreatedEvent. */
    public void createCalendarRuleWeekly(CalendarRuleWeekly rule) {
        saveRule(rule, true);
    }

    public void createCalendarRuleSpecific(CalendarRuleSpecificDay rule) {
        saveRule(rule, true);
    }

    /** Updates the rule on the server; listeners hear of it with its CalendarRuleUpdatedEvent. */
    public void updateCalendarRuleWeekly(CalendarRuleWeekly rule) {
        saveRule(rule, false);
    }

    public void updateCalendarRuleSpecific(CalendarRuleSpecificDay rule) {
        saveRule(rule, false);
    }

    /** Saves the rule's local day (created when it has no oid yet, else updated), then the rule. */
    private void saveRule(final CalendarRule rule, final boolean create) {
        // Without a local day the rule is sent as it is, keeping whatever day oid it already
        // holds.
        final CalendarDay day = rule.getLocalCalendarDay();
        if (day == null) {
            sendRule(rule, create);
            return;
        }
        // A day still marked local, or one without an oid, is created on the server; any other day
        // has its current fields sent as an update.
        if (day.isLocal() || day.getOid() == null) {
            RequestKt.<String>request(CalendarRequestOnline.INSTANCE.createCalendarDay(day), body -> {
                try {
                    // The server's answer replaces the local day, so the rule gets the oid the
                    // server assigned. If the answer cannot be parsed, the rule is not sent and
                    // only a log line is written.
                    CalendarDay created = new CalendarDay(new JSONObject(body));
                    putDay(created);
                    rule.setCalendarDayOid(created.getOid());
                    rule.setLocalCalendarDay(created);
                    sendRule(rule, create);
                } catch (JSONException e) {
                    EPOSAgent.getLogger().e(TAG, "cannot read the created calendar day: " + e);
                }
                return Unit.INSTANCE;
            }, (error, epError) -> logError("creation of calendar day " + day.getLabel(), epError));
        } else {
            RequestKt.request(CalendarRequestOnline.INSTANCE.updateCalendarDay(day), ok -> {
                // The local object itself is stored, since the update's answer is not used.
                putDay(day);
                rule.setCalendarDayOid(day.getOid());
                sendRule(rule, create);
                return Unit.INSTANCE;
            }, (error, epError) -> logError("update of calendar day " + day.getOid(), epError));
        }
    }

    private void sendRule(CalendarRule rule, boolean create) {
        // The create or update call returns an int request id, which RequestKt.request runs with
        // the two callbacks.
        int requestId = create ? CalendarRequestOnline.INSTANCE.createRule(rule) : CalendarRequestOnline.INSTANCE.updateRule(rule);
        // Success does nothing here: the rule list changes only when the matching poll event
        // reaches onEventReceived.
        RequestKt.request(requestId, ok -> Unit.INSTANCE,
                (error, epError) -> logError((create ? "creation" : "update") + " of calendar rule " + rule.getOid(), epError));
    }

    private void putDay(CalendarDay day) {
        // Example: days with oids A, B and C plus an updated B give A, C, B, so the updated day
        // moves to the end. Days with a null oid are kept.
        List<CalendarDay> days = new ArrayList<>();
        for (CalendarDay other : mDays) {
            if (other.getOid() == null || !other.getOid().equals(day.getOid())) {
                days.add(other);
            }
        }
        days.add(day);
        mDays = days;
    }

    /** Deletes the rule on the server; listeners hear of it with its CalendarRuleDeletedEvent. */
    public void deleteCalendarRule(String oid) {
        deleteCalendarRule(oid, null);
    }

    /** As {@link #deleteCalendarRule(String)}, then tells callback (when given) how it went. */
    public void deleteCalendarRule(final String oid, final SingleAsyncOperationRunnable callback) {
        // The local list is not touched; the rule leaves it when CalendarRuleDeletedEvent arrives.
        // On failure the callback runs before the error is logged, and it gets the oid in both
        // cases.
        RequestKt.request(CalendarRequestOnline.INSTANCE.deleteRule(oid), ok -> {
            if (callback != null) {
                callback.run(true, oid, null);
            }
            return Unit.INSTANCE;
        }, (error, epError) -> {
            if (callback != null) {
                callback.run(false, oid, epError);
            }
            return logError("deletion of calendar rule " + oid, epError);
        });
    }

    @Override
    public void onEventReceived(EventPoll poll) {
        final String name = poll.getEventName();
        // optString does not throw when the field is missing, so the event is still handled.
        final String oid = poll.getJson().optString("calendarRuleOID");
        if ("CalendarRuleDeletedEvent".equals(name)) {
            List<CalendarRule> rules = new ArrayList<>(mRules);
            // An unknown oid removes nothing here, but the listeners are still told of the
            // deletion.
            rules.remove(getCalendarRuleByOID(oid));
            mRules = rules;
            notifyListeners(name, oid);
        } else if ("CalendarRuleCreatedEvent".equals(name) || "CalendarRuleUpdatedEvent".equals(name)) {
            RequestKt.<String>request(CalendarRequestOnline.INSTANCE.getCalendarRule(oid), body -> {
                List<CalendarRule> rules = new ArrayList<>(mRules);
                // The index of the existing rule is taken before parsing; -1 means the rule is new
                // and is appended.
                int index = rules.indexOf(getCalendarRuleByOID(oid));
                try {
                    // Parsed with the same code as the init list, so the rule is linked to its
                    // day. If the answer holds several rules, each one overwrites the same index
                    // in turn, or each one is appended.
                    for (CalendarRule rule : parseRules(body)) {
                        if (index >= 0) {
                            rules.set(index, rule);
                        } else {
                            rules.add(rule);
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error mRules is left as it was and the listeners are not told.
                    EPOSAgent.getLogger().e(TAG, "calendar rule " + oid + ": " + e);
                    return Unit.INSTANCE;
                }
                mRules = rules;
                notifyListeners(name, oid);
                return Unit.INSTANCE;
            }, (error, epError) -> logError("calendar rule " + oid, epError));
        }
    }

    private void notifyListeners(String eventName, String oid) {
        // Iterates over a copy, so a listener can unregister from inside its callback without
        // breaking the loop.
        for (CalendarRuleManagerListener listener : new ArrayList<>(mListeners)) {
            // Any other event name is reported as a deletion. Each listener gets the specific call
            // first, then onCalendarRuleEvent.
            if ("CalendarRuleCreatedEvent".equals(eventName)) {
                listener.onCalendarRuleCreatedEvent(oid);
            } else if ("CalendarRuleUpdatedEvent".equals(eventName)) {
                listener.onCalendarRuleUpdatedEvent(oid);
            } else {
                listener.onCalendarRuleDeletedEvent(oid);
            }
            listener.onCalendarRuleEvent();
        }
    }
}
