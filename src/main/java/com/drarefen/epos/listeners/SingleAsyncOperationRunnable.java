package com.drarefen.epos.listeners;

import com.drarefen.epos.models.EPError;

/**
 * The end of one asynchronous operation on an object (update of a trigger, deletion of a calendar rule...):
 * success, the object's oid, and the error when it failed.
 */
public abstract class SingleAsyncOperationRunnable {

    /**
     * error is null when success is true, as CalendarRuleManager passes it.
     */
    public abstract void run(boolean success, String oid, EPError error);
}
