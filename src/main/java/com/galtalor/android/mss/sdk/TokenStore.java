package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.greenrobot.eventbus.EventBus;

/**
 * Class responsible of Tokens storing.
 */

/* package */
class TokenStore {
    private static final String TAG = "TokenStore";
    private static final String SHARED_PREFS = "galtalor.TOKEN_FILE";
    private static final String KEY_CURRENT_TOKEN = "CURRENT_TOKEN";
    private static final String KEY_REFRESH_TOKEN = "REFRESH_TOKEN";
    private static final String KEY_EXPIRE_IN = "EXPIRE_IN";
    private static final String KEY_CREATED_AT = "CREATED_AT";

    private String sToken;
    private String sRefreshToken;
    private int sExpireIn = 0;
    private long sCreatedAt = 0;

    /* package */ String getToken(Context context) {
        // A null field means not yet read; a missing preference reads as an empty string, so after
        // one call with a context the result is never null.
        if (sToken == null && context != null) {
            sToken = prefs(context).getString(KEY_CURRENT_TOKEN, "");
        }
        return sToken;
    }

    /**
     * Reads the refresh token from Shared Preferences
     *
     * @return the current refresh token
     */
    /* package */ String getRefreshToken(Context context) {
        if (sRefreshToken == null && context != null) {
            sRefreshToken = prefs(context).getString(KEY_REFRESH_TOKEN, "");
        }
        return sRefreshToken;
    }

    /**
     * Returns the expiry duration of the token
     *
     * @return the expiry duration of the token
     */
    private int getExpireIn(Context context) {
        // Zero marks not loaded, so a stored value of zero is read from preferences again on each
        // call.
        if (sExpireIn == 0 && context != null) {
            sExpireIn = prefs(context).getInt(KEY_EXPIRE_IN, 0);
        }
        return sExpireIn;
    }

    /**
     * Returns the timestamp on which the token has been stored
     *
     * @return the timestamp on which the token has been stored
     */
    private long getCreatedAt(Context context) {
        if (sCreatedAt == 0 && context != null) {
            sCreatedAt = prefs(context).getLong(KEY_CREATED_AT, 0);
        }
        return sCreatedAt;
    }

    /* package */ void setTokens(String token, String refreshToken, int expireIn, Context ctx) {
        // Forward Tokens to delegates
        GaltalorTokenDelegate tokenDelegate = Galtalor.getTokenDelegate();
        if (tokenDelegate != null) {
            tokenDelegate.setNewTokens(token, refreshToken, expireIn);
        }
        // Store tokens
        sToken = token;
        sRefreshToken = refreshToken;
        sExpireIn = expireIn;
        // Creation time is taken here in milliseconds, not supplied by the server.
        sCreatedAt = System.currentTimeMillis();
        // Store to preferences if context != null
        if (ctx != null) {
            SharedPreferences.Editor editor = prefs(ctx).edit();
            editor.putString(KEY_CURRENT_TOKEN, sToken);
            editor.putString(KEY_REFRESH_TOKEN, sRefreshToken);
            editor.putInt(KEY_EXPIRE_IN, sExpireIn);
            editor.putLong(KEY_CREATED_AT, sCreatedAt);
            // apply() writes asynchronously; memory fields are already updated, so reads in this
            // process see the new values at once.
            editor.apply();
        }
        // Any token change, clearing included, forces the WebSocket to disconnect so it reconnects
        // with the current credentials.
        EventBus.getDefault().post(new WebSocketClientAbstract.WebSocketForceDisconnect()); // Now, token has been changed, so need to disconnect WebSocket
        GaltalorLog.d(TAG, "Set access_token=<hidden>, refresh_token=<hidden>, expires_in=" + expireIn);
    }

    /* package */ void clearTokens(Context ctx) {
        // Clearing stores empty strings rather than removing keys, which isEmpty checks then
        // report as no token.
        setTokens("", "", 0, ctx);
    }

    /**
     * Checks that both access and refresh token are stored (not empty)
     *
     * @return true if either access or refresh token are not present locally, false otherwise
     */
    /* package */ boolean isTokenEmpty(Context ctx) {
        // Passing a null context before anything was loaded leaves the token null and this throws
        // NullPointerException.
        return getToken(ctx).isEmpty() || getRefreshToken(ctx).isEmpty();
    }

    /* package */ void clearMemoryCache() {
        // Only memory is reset; the next getter with a context reloads the values from
        // preferences.
        sToken = null;
        sRefreshToken = null;
        sExpireIn = 0;
        sCreatedAt = 0L;
    }

    private static SharedPreferences prefs(Context ctx) {
        // The file name is prefixed per environment, so tokens of different environments never
        // overwrite each other.
        return ctx.getSharedPreferences(Galtalor.getCurrentEnvironment().getTokenStorePrefix() + SHARED_PREFS, Context.MODE_PRIVATE);
    }
}
