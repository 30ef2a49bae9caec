package com.galtalor.android.mss.sdk;

import android.os.Handler;
import android.os.Looper;

import com.galtalor.android.mss.sdk.model.AuthResponseToken;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers an authentication failure (401) by refreshing the tokens and repeating the request once
 * with the new access token; the token delegate hears of a failure.
 */
class AuthRefreshToken implements Authenticator {

    @Override
    public Request authenticate(Route route, Response response) {
        // A request already repeated with fresh tokens that fails again is given up.
        if (response.priorResponse() != null) {
            // A null request makes OkHttp hand the 401 response to the caller.
            return null;
        }
        AuthResponseToken tokenData = Galtalor.getApi().auth.refreshTokenSynchronous();
        GaltalorTokenDelegate delegate = Galtalor.getTokenDelegate();
        if (tokenData == null) {
            if (delegate != null) {
                // The delegate is called on the main thread; this network thread only posts to it.
                new Handler(Looper.getMainLooper()).post(delegate::handleTokenFailure);
            }
            return null;
        }
        // The token store has passed the new tokens on to the delegate.
        return AuthInterceptor.setRequestAccessToken(response.request(), tokenData.getAccessToken());
    }
}
