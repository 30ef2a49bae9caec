package com.drarefen.epos.listeners;

/**
 * Changes of the calendar rules known to CalendarRuleManager.
 */
public interface CalendarRuleManagerListener {
    /**
     * This callback carries no oid; the three below name the changed rule.
     */
    void onCalendarRuleEvent();

    void onCalendarRuleCreatedEvent(String oid);

    void onCalendarRuleUpdatedEvent(String oid);

    void onCalendarRuleDeletedEvent(String oid);
}
