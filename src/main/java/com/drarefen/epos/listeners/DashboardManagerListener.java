package com.drarefen.epos.listeners;

/**
 * Changes of the dashboard data (history, scheduled action groups, current executions).
 */
public interface DashboardManagerListener {
    /**
     * None of these callbacks carry data; listeners read the new state themselves.
     */
    void onHistoryEvent();

    void onScheduledEvent();

    void currentExecutionChange();
}
