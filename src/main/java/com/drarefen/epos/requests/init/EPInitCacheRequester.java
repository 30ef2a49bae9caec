package com.drarefen.epos.requests.init;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.manager.InitManager;
import com.drarefen.epos.requests.EPRequest;
import com.drarefen.epos.requests.init.utils.InitCacheLogManager;

import kotlin.Unit;

/**
 * Waits for the answer of each init request and hands it to InitManager. The answers of the data sets of the cache
 * mask are kept (InitManager.InitCache.PREFERENCE: in the SDK's shared preferences, per server and user); when such a
 * request cannot reach the server, the kept answer stands in for it.
 */
public class EPInitCacheRequester implements EPInitRequestRunnerListener {
    private static final String PREFERENCES = "epos_init_cache";
    private static EPInitCacheRequester sInstance;

    private long mCacheMask;
    private InitManager.InitCache mCache;
    private String mCacheKey;

    public static synchronized EPInitCacheRequester getInstance() {
        if (sInstance == null) {
            sInstance = new EPInitCacheRequester();
        }
        return sInstance;
    }

    /**
     * Set by InitManager for each login: the data sets to keep (cacheMask), where (cache, null for none) and for whom
     * (cacheKey, null when the user is not known: nothing is kept then).
     */
    public void setCache(long cacheMask, InitManager.InitCache cache, String cacheKey) {
        mCacheMask = cacheMask;
        mCache = cache;
        mCacheKey = cacheKey;
    }

    @Override
    public void onRequestSent(final int requestId, final EPInitMask mask) {
        RequestKt.<String>request(requestId, body -> {
            InitCacheLogManager.getInstance().logEndRequestTime(mask, System.currentTimeMillis(), false);
            SharedPreferences preferences = preferences(mask);
            if (preferences != null) {
                preferences.edit().putString(mCacheKey + "|" + mask, body).apply();
            }
            InitManager.getInstance().onInitAnswer(requestId, mask, body);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            SharedPreferences preferences = preferences(mask);
            // Only network failures fall back to a kept answer. Server, authentication and parsing
            // errors are always reported.
            String cached = preferences != null && error == EPRequest.Error.network
                    ? preferences.getString(mCacheKey + "|" + mask, null) : null;
            if (cached != null) {
                InitCacheLogManager.getInstance().logEndRequestTime(mask, System.currentTimeMillis(), true);
                InitManager.getInstance().onInitAnswer(requestId, mask, cached);
            } else {
                InitManager.getInstance().onInitFailure(requestId, mask, error, epError);
            }
            return Unit.INSTANCE;
        });
    }

    /** The preferences that keep the answers of mask, or null when mask is not to be kept. */
    private SharedPreferences preferences(EPInitMask mask) {
        Context context = EPOSAgent.getContext();
        // Answers are kept only with the PREFERENCE cache, a known user, a context, and the step's
        // bit set in mCacheMask. For example, mask 5 keeps steps with ids 1 and 4, but not 2.
        if (mCache != InitManager.InitCache.PREFERENCE || mCacheKey == null || context == null
                || (mCacheMask & mask.getId()) == 0) {
            return null;
        }
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
