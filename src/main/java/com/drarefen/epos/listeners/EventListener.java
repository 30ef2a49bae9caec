package com.drarefen.epos.listeners;

import com.drarefen.epos.events.Event;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.requests.EPRequest;

/**
 * Receives the polled events (PollManager): every event as an {@link EventPoll}, and as an {@link Event} when it has
 * a typed form; a failed fetch as {@link #onFetchError}.
 */
public interface EventListener {

    /**
     * Has an empty default, so implementors need only the typed overload. Passing a bare null to
     * onEventReceived does not compile.
     */
    default void onEventReceived(EventPoll poll) {
    }

    void onEventReceived(Event event);

    /**
     * Has an empty default, so failed fetches pass unnoticed unless this is overridden.
     */
    default void onFetchError(EPRequest.Error error, int code, String message, EPError epError) {
    }
}
