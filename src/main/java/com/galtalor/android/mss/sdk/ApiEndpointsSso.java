/*
 * Retrofit service for account creation, password reset and OAuth token calls. Account calls pass
 * client-id as a header and return an untyped reply, while token calls parse AuthResponseToken.
 * generateAuthCode and refreshToken return unexecuted Calls that the caller runs itself; the rest
 * return Singles that emit the Response for any HTTP status.
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.ApiParamAuthCode;
import com.galtalor.android.mss.sdk.model.ApiParamAuthLogin;
import com.galtalor.android.mss.sdk.model.ApiParamAuthRefreshToken;
import com.galtalor.android.mss.sdk.model.ApiParamCreateAccount;
import com.galtalor.android.mss.sdk.model.ApiParamSendPassword;
import com.galtalor.android.mss.sdk.model.AuthResponseToken;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 *  This file declares the interface for the API used by SSO.
 */
interface ApiEndpointsSso {

    @POST("/api/users")
    Single<Response<Object>> createAccount(@Body ApiParamCreateAccount param, @Header("client-id") String clientId);

    /**
     * Posts to the same route with the same parameter types as createAccount; the two differ only
     * in name.
     */
    @POST("/api/users")
    Single<Response<Object>> createAccountB2b(@Body ApiParamCreateAccount param, @Header("client-id") String clientId);

    @POST("/api/users/two_factor_token?action=change_password")
    Single<Response<Object>> sendPassword(@Body ApiParamSendPassword param, @Header("client-id") String clientId);

    /**
     * Three methods post to this token route, and the body class alone decides which parameters
     * are sent.
     */
    @POST("/oauth/oauth/v2/token")
    Single<Response<AuthResponseToken>> accessTokenLogin(@Body ApiParamAuthLogin param);

    @POST("/oauth/oauth/v2/token")
    Single<Response<AuthResponseToken>> accessTokenAuthCode(@Body ApiParamAuthCode param);

    /**
     * Each map entry is sent as a query parameter on the authorize route.
     */
    @GET("/oauth/oauth/v2/auth")
    Call<AuthResponseToken> generateAuthCode(@QueryMap Map<String, String> parameters);

    @POST("/oauth/oauth/v2/token")
    Call<AuthResponseToken> refreshToken(@Body ApiParamAuthRefreshToken param);

}
