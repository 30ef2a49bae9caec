package com.drarefen.epos.requests.init.utils;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.requests.init.EPInitMask;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs how long each init request takes, from its start to its answer.
 */
public class InitCacheLogManager {
    private static final String TAG = InitCacheLogManager.class.getSimpleName();
    private static InitCacheLogManager sInstance;

    /**
     * Timers are keyed by the mask's toString, so two masks with the same name share one timer.
     */
    private final Map<String, Long> mStartTimes = new HashMap<>();

    public static synchronized InitCacheLogManager getInstance() {
        if (sInstance == null) {
            sInstance = new InitCacheLogManager();
        }
        return sInstance;
    }

    public synchronized void logStartRequestTime(EPInitMask mask, long timeMillis) {
        mStartTimes.put(mask.toString(), timeMillis);
    }

    /** Logs the time the request of mask took; fromCache tells whether its data came from the cache. */
    public synchronized void logEndRequestTime(EPInitMask mask, long timeMillis, boolean fromCache) {
        // Nothing is logged without a recorded start. The start is removed, so each start logs at
        // most once.
        Long start = mStartTimes.remove(mask.toString());
        if (start != null) {
            EPOSAgent.getLogger().d(TAG, mask + ": " + (timeMillis - start) + " ms" + (fromCache ? " (cache)" : ""));
        }
    }
}
