package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.ApiParamAuthLogin;
import com.galtalor.android.mss.sdk.model.AuthResponseToken;
import com.galtalor.android.mss.sdk.model.GaltalorUser;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

/**
 * {@link Galtalor} Login requests</>
 */
@SuppressWarnings("unused")
public class ApiRequestsAuthGaltalor extends ApiRequestsAuth {

    /**
     * Login with user credentials and get session tokens
     *
     * @param login    user's login
     * @param password user's password
     * @return user with data
     */
    public Single<GaltalorUser> login(String login, String password) {
        // Uses the unauthenticated SSO client, since no token exists yet.
        return Galtalor.getApi().endpointsSso
                .accessTokenLogin(
                        new ApiParamAuthLogin(Galtalor.getApi().clientId, Galtalor.getApi().clientSecret, login, password)
                )
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(new Consumer<AuthResponseToken>() {
                    @Override
                    public void accept(AuthResponseToken tokenData) throws Exception {
                        // Tokens are saved first, so the user and data calls chained next are sent
                        // with the new access token.
                        Galtalor.getTokenStore().setTokens(tokenData.getAccessToken(), tokenData.getRefreshToken(), tokenData.getExpiresIn(), Galtalor.getAppContext());

                    }
                })
                // after login, load user data and api data
                .flatMap(ApiRequests.chain(Galtalor.getApi().user.userDataAndApiData())
                );
    }

}
