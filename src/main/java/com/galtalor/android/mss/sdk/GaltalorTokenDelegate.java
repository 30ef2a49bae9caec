package com.galtalor.android.mss.sdk;

import androidx.annotation.Nullable;

/**
 * Lets the host app supply tokens obtained outside the SDK and receive token lifecycle outcomes.
 */
public interface GaltalorTokenDelegate {

    /**
     * tokens are initialized outside the sdk
     * @return not null if the sdk can init token from outside
     */
    @Nullable
    String getInitAccessToken();
    /**
     * Returns the refresh token paired with getInitAccessToken, or null when none is supplied.
     */
    @Nullable
    String getInitRefreshToken();


    /**
     * called when the life cycle of token (tokens initialization + refresh) is successfull.
     */
    void tokensInitializedSuccessfully();

    /**
     * called when the life cycle of token (tokens initialization + refresh) is failed
     * otherwise, {@link #setNewTokens(String, String, int)} is called when a token is refreshed
     */
    void handleTokenFailure();

    /**
     * Called when initAccessToken is successfully used or when a new token is once again online
     * This should be called also when the token is refreshed.
     */
    void setNewTokens(String accessToken, String refreshToken, int expire);

}
