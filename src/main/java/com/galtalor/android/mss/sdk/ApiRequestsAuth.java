package com.galtalor.android.mss.sdk;

import android.util.Log;

import com.galtalor.android.mss.sdk.model.ApiParamAuthCode;
import com.galtalor.android.mss.sdk.model.ApiParamAuthCodeGenerate;
import com.galtalor.android.mss.sdk.model.ApiParamAuthRefreshToken;
import com.galtalor.android.mss.sdk.model.ApiParamCreateAccount;
import com.galtalor.android.mss.sdk.model.ApiParamPassword;
import com.galtalor.android.mss.sdk.model.AuthResponseToken;
import com.galtalor.android.mss.sdk.model.AuthTokenInfoResponse;
import com.galtalor.android.mss.sdk.utils.LocaleHelper;

import io.reactivex.Single;

import java.io.IOException;

import okhttp3.Request;

import retrofit2.Response;

/**
 * {@link Galtalor} requests Authentication related.</>
 */
@SuppressWarnings("unused")
public class ApiRequestsAuth {

    /**
     * Log tag of this class.
     */
    private static final String TAG = "ApiRequestsAuth";

    /**
     * Create a new account.
     *
     * @param email      user's login
     * @param password   user's password
     * @param newsletter newsletter subscription
     * @return nothing
     */
    public Single<Object> createAccount(String email, String password, Boolean newsletter) {
        // The account is created with the device's current API locale code.
        ApiParamCreateAccount params = new ApiParamCreateAccount(email, password, newsletter,
                LocaleHelper.INSTANCE.getDefaultLocaleAPICode());
        return Galtalor.getApi().endpointsSso.createAccount(params, Galtalor.getClientId()).compose(Galtalor.getApi().handleRetrofitResponse());
    }

    /**
     * Create a B2B account user.
     *
     * @param email       user's login
     * @param password    user's password
     * @param companyName user's company
     * @return not used
     */
    public Single<Object> createAccountB2b(String email, String password, String companyName) {
        // B2B accounts never subscribe to the newsletter; companyName is not part of the request
        // params.
        ApiParamCreateAccount params = new ApiParamCreateAccount(email, password, false, LocaleHelper.INSTANCE.getDefaultLocaleAPICode());
        return Galtalor.getApi().endpointsSso.createAccountB2b(params, Galtalor.getClientId()).compose(Galtalor.getApi().handleRetrofitResponse());
    }

    /**
     * Delete current user
     *
     * @param password for confirmation
     * @return nothing
     */
    public Single<Object> deleteAccount(String password) {
        return Galtalor.getApi().authenticatedSSOEndpoints.deleteAccount(new ApiParamPassword(password))
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    /**
     * Login via SSO
     *
     * @param authCode authorization_code to get access token
     * @return token response
     */
    Single<AuthResponseToken> loginWithCode(String authCode) {
        // Exchanges the SSO authorization code using the environment's scope and redirect URL,
        // which must match those used in getAuthCodeUrl.
        ApiParamAuthCode params = new ApiParamAuthCode(
                Galtalor.getApi().clientId, Galtalor.getApi().clientSecret, Galtalor.getCurrentEnvironment().getSSoScope(),
                Galtalor.getCurrentEnvironment().getRedirectUrlSso(), authCode
        );
        // Tokens are stored before subscribers see the result, so later calls can already use
        // them.
        return Galtalor.getApi().endpointsSso.accessTokenAuthCode(params).compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess((AuthResponseToken tokenData) -> Galtalor.getTokenStore()
                        .setTokens(tokenData.getAccessToken(), tokenData.getRefreshToken(), tokenData.getExpiresIn(), Galtalor.getAppContext()));
    }

    /**
     * Refresh the access token synchronously and store the new tokens.
     *
     * @return the result of retrofit call (synchronous), or null if the call fails
     */
    AuthResponseToken refreshTokenSynchronous() {
        // Blocking call meant for use inside the HTTP authenticator; it must not run on the main
        // thread.
        AuthResponseToken tokenData;
        final ApiParamAuthRefreshToken params = new ApiParamAuthRefreshToken(Galtalor.getApi().clientId, Galtalor.getApi().clientSecret,
                Galtalor.getTokenStore().getRefreshToken(Galtalor.getAppContext()));
        try {
            Response<AuthResponseToken> response = Galtalor.getApi().endpointsSso.refreshToken(params).execute();
            // A non-2xx reply has a null body, so it is returned as null like a network error.
            tokenData = response.body();
        } catch (IOException e) {
            GaltalorLog.e(TAG, "Attempt to refresh token fails", e);
            tokenData = null;
        }
        // Stored tokens are only replaced when a new set arrives; on failure the old ones stay.
        if (tokenData != null) {
            Galtalor.getTokenStore().setTokens(tokenData.getAccessToken(), tokenData.getRefreshToken(), tokenData.getExpiresIn(), Galtalor.getAppContext());
        }
        return tokenData;
    }

    /**
     * Check if authentication token is still valid
     *
     * @return result of check
     */
    Single<AuthTokenInfoResponse> checkToken() {
        return Galtalor.getApi().authenticatedSSOEndpoints.checkTokenInfo().compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(authTokenInfoResponse -> Log.d(TAG, "token checked successfully"));
    }

    /**
     * Get url where get token
     *
     * @return authorization code url generated
     */
    String getAuthCodeUrl() {
        ApiParamAuthCodeGenerate params = new ApiParamAuthCodeGenerate(
                Galtalor.getApi().clientId, Galtalor.getCurrentEnvironment().getSSoScope(), Galtalor.getCurrentEnvironment().getRedirectUrlSso()
        );
        // The call is never executed; it is built only to read the full URL with the query params.
        Request request = Galtalor.getApi().endpointsSso.generateAuthCode(params.toQueryMap()).request();
        return request.url().toString();
    }

}
