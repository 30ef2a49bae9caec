package com.drarefen.epos.manager;

/**
 * The lifecycle of every manager: initialize after login, clear on logout.
 */
public interface EPOSManager {
    /**
     * Called after login.
     */
    void initialize();

    /**
     * Drops what the session loaded, so the next login starts empty.
     */
    void clear();
}
