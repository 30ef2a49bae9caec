package com.drarefen.epos.requests.init;

/**
 * Told of each init request an InitRequestRunnable sends.
 */
public interface EPInitRequestRunnerListener {
    /**
     * requestId is the id to listen on, and mask is the step that request loads.
     */
    void onRequestSent(int requestId, EPInitMask mask);
}
